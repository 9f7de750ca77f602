package jbcl.data.dict;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import jbcl.util.JBCLLogger;

/**
 * Keeper of several dictionaries of aminoacid/residue/atom properties and etc.
 * Usage:<br/>
 *   Dictionary dict =
 *             new Dictionary(Dictionary.Dictionaries.KDHydrophobicityScale);
 *            <br/>
 *   dict.findDouble(String key) returns the value by key
 *
 * If no dictionary is given to main, the available dictionaries are listed
 */
public class Dictionary {

    /**
     * Major dictionaries. File names are resolved relative to this class
     */
    public enum Dictionaries{
        /**
         * These names have no leading slash, so getResourceAsStream resolves them inside this
         * class's package, jbcl/data/dict.
         */
        DihedralAngles ("dihedrals.properties"),
        KDHydrophobicityScale ("kd_hydrophobicity.properties"),
        VdWRadii ("VdW_radii.properties"),
        AminoAcidAtoms ("amino_acid_atoms.properties"),
        CovalentRadii ("covalent_radii.properties"),
        AtomTypes ("atom_types.properties"),
        AAFrequency ("aa_frequency.properties"),
        PlanarAngles ("planar_angles.properties"),
        BondLengths ("bond_lengths.properties"),
        DistanceRestraints("distance_restraints.properties");
        
        private String fileName;
        
        /**
         * findDictionary resolves only the names registered here, by exact case-sensitive match.
         */
        private static HashMap<String, Dictionaries> byName =
                new HashMap<String, Dictionaries>();
        static{
            byName.put("DihedralAngles", DihedralAngles);
            byName.put("KDHydrophobicityScale", KDHydrophobicityScale);
            byName.put("VdWRadii", VdWRadii);
            byName.put("AAFrequency", AAFrequency);
            byName.put("CovalentRadii", CovalentRadii);
            byName.put("AminoAcidAtoms", AminoAcidAtoms);
            byName.put("AtomTypes", AtomTypes);
            byName.put("BondLengths", BondLengths);
            byName.put("PlanarAngles", PlanarAngles);
            byName.put("DistanceRestraints", DistanceRestraints);
        }

        public static Dictionaries findDictionary(String name){
            Dictionaries d = byName.get(name);
            // An unknown name is logged and null is returned. Passing that null to the constructor
            // fails when name.fileName is read.
            if(d == null)
                logger.severe("Cannot find a dictionary: >" + name + "<"
                              + "\n\tReturning a null value");
            return d;
        }

        private Dictionaries(String name){
            this.fileName = name;
        }
    }

    /**
     * Constructor loads all the properties from the specific dictionaries
     * file
     *
     * @param name dictionary
     */
    public Dictionary(Dictionaries name){
        try{
            InputStream in = this.getClass().getResourceAsStream(name.fileName);
            properties.load(in);
            in.close();
        }
        catch(IOException ex){
            logger.severe("Cannot read from file: /jbcl/data/dict/" + name.fileName);
            throw new java.io.UncheckedIOException(ex);
        }
    }

    /**
     * Returns property value as double
     * @param key key of the property, e.g. B1I
     * @return property value as a double
     */
    public double findDouble(String key){
        String value = properties.getProperty(key);
        // A missing key is logged, and then Double.valueOf(null) throws NullPointerException.
        // Check containsKey first for optional entries.
        if(value == null)
            logger.warning("Cannot find entry " + key + " in dictionary");
        return Double.valueOf(value);
    }

    /**
     * Returns property value as String
     * @param key key of the property, e.g. B1I
     * @return property value as String
     */
    public String findString(String key){
        String value = properties.getProperty(key);
        if(value == null)
            logger.warning("Cannot find entry " + key + " in dictionary");
        // A missing key is logged and null is returned.
        return value;
    }

    /**
     * Returns value of true is the dictionary contains the specified key
     * @param key key to search for
     * @return true if the key is present in the dictionary
     */
    public boolean containsKey(String key){
        return this.properties.containsKey(key);
    }

    /**
     * Returns first matching key
     * @param keys keys to search for, return the first one present in the dictionary
     * @return the first key present in the dictionary, or null if none is
     */
    public String containsKey(String... keys){
        // Keys are tested in argument order: ("ALA", "GLY") returns "ALA" when both are present.
        for(String key: keys)
            if(this.containsKey(key))
                return key;
        return null;
    }

    /**
     * Finds specified regular expressions in the keys
     *
     * @param regExp java Regular expression
     * @return Linked list of all satisfactory keys
     */
    public LinkedList<String> findKeys(String regExp){
        LinkedList<String> result = new LinkedList<String>();
        Pattern p = Pattern.compile(regExp);
        for(Object keyObj: this.properties.keySet()){
            String key = (String) keyObj;
            // find() matches anywhere in the key, not the whole key: "CA" matches both "CA" and
            // "CAB". Anchor with ^...$ for exact matches.
            if(p.matcher(key).find())
                result.add(key);
        }
        return result;
    }

    public String[] findStringsArray(String key){
        String value = properties.getProperty(key);
        if(value == null){
            logger.warning("Cannot find entry " + key + " in dictionary");
            return new String[0];
        }
        // Properties.load drops leading whitespace of a value, and split drops trailing empty
        // tokens, so "1.0  2.5 " gives {"1.0", "2.5"}.
        return properties.getProperty(key).split("\\s+");
    }

    public double[] findDoubleArray(String key){
        String value = properties.getProperty(key);
        if(value == null){
            logger.warning("Cannot find entry " + key + " in dictionary");
            return new double[0];
        }
        String str[] = properties.getProperty(key).split("\\s+");
        double values[] = new double[str.length];
        for(int i = 0; i < str.length; i++)
            values[i] = Double.valueOf(str[i]);
        return values;
    }

    public int[] findIntegerArray(String key){
        String value = properties.getProperty(key);
        if(value == null){
            logger.warning("Cannot find entry " + key + " in dictionary");
            return new int[0];
        }
        String str[] = properties.getProperty(key).split("\\s+");
        int values[] = new int[str.length];
        for(int i = 0; i < str.length; i++)
            values[i] = Integer.valueOf(str[i]);
        return values;
    }

    public Set<Object> getKeysSet(){
        // This is the live key view of the Properties, so removing from it changes the dictionary.
        return this.properties.keySet();
    }

    /**
     * Shows contents of all dictionary (keys only)
     */
    public String showKeys(){
        String show = "";
        int i = 0;
        Set<Object> keys = getKeysSet();
        int len;
        // The width comes from the first key in Hashtable order, not from the longest key. A first
        // key of 5 characters gives width 8; one of 10 gives 12. Longer keys met later are printed
        // at full length without padding. An empty dictionary throws NoSuchElementException here.
        if((len = keys.iterator().next().toString().length()) < KEY_LENGTH)
            len = KEY_LENGTH;
        else
            len += 2;
        for(Object key: keys){
            // Keys are right-aligned in fields of len characters, with a line break after every
            // KEYS_PER_LINE keys.
            show += String.format("%" + len + "s", key.toString());
            i++;
            if(i == KEYS_PER_LINE){
                show += "\n";
                i = 0;
            }
        }
        return show;
    }

    /**
     * Number of characters to print out for every key. Relevant width for
     * printing out all the keys of this dictionary
     */
    public static int KEY_LENGTH = 8;
    public static int KEYS_PER_LINE = 6;

    /**
     * Test function
     * @param args Command line arguments
     */
    public static void main(String[] args){
        switch(args.length){
            case(1):
                // With one argument, prints the "descr" entry if present, then the key list.
                Dictionary dict = new Dictionary(Dictionary.Dictionaries.findDictionary(args[0]));
                if(dict.containsKey("descr"))
                    System.out.println("\n" + dict.findString("descr") + "\n");
                System.out.println("# Keys in this dictionary:\n" + dict.showKeys());
                break;
            
            case(2):
                // With two arguments, the second is a regular expression passed to findKeys.
                dict = new Dictionary(Dictionary.Dictionaries.findDictionary(args[0]));
                System.out.println("Matching keys and related values:");
                for(String key: dict.findKeys(args[1]))
                    System.out.println("\t" + key + " " + dict.findString(key));
                break;

            default:
                String dicts = "";
                for(Dictionary.Dictionaries d:
                        EnumSet.allOf(Dictionary.Dictionaries.class))
                    dicts = dicts + "\t" + d.name() + "\n";
                logger.severe("Please, scecify a dictionary and a key string\n\t"
                         + "e.g.: KDHydrophobicityScale ALA\n\n"
                         + "Currently available dictionaries:\n"
                         + dicts);
                break;
        }
    }

    /**
     * The Properties file in java
     */
    private Properties properties = new Properties();

    private static final Logger logger = JBCLLogger.getLogger();
}
