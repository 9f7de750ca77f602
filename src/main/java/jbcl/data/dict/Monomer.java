package jbcl.data.dict;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.logging.Logger;

import jbcl.data.formats.CIF;
import jbcl.util.JBCLLogger;
import jbcl.util.exceptions.AtomNotFoundException;
import jbcl.util.exceptions.NoDataAcquiredException;

/**
 * <b>Monomer</b>
 * <p/>
 * A class representing Monomers. All data in this class is deeply connected
 * with the contents of components.cif file from the PDB. For details on that
 * file see wwpdb.org. Specifically, this class represents a content of _chem_comp
 * section (chemical component) and allows for retrieval of information, most
 * notably _chem_comp_atom and _chem_comp_bond sections (atoms and bonds in a
 * chemical component)
 */

public class Monomer implements Serializable {
    /**
     * an enumerate listing monomer types.
     * <p/>
     * The names correspond to the values of the _chem_comp.type field.
     * Please notice, that not all types may be listed here, so
     * please check the dictionary to be sure. Unknown types are mapped
     * to "other".
     */
    public enum MonomerTypes {
        // amino acids
        D_peptide_linking,
        L_peptide_linking,
        D_peptide_NH3_amino_terminus,
        L_peptide_NH3_amino_terminus,
        D_peptide_COOH_carboxy_terminus,
        L_peptide_COOH_carboxy_terminus,
        // nucleic acids
        DNA_linking,
        RNA_linking,
        DNA_OH_5_prime_terminus,
        RNA_OH_5_prime_terminus,
        DNA_OH_3_prime_terminus,
        RNA_OH_3_prime_terminus,
        // saccharides
        D_saccharide_1_4_and_1_4_linking,
        L_saccharide_1_4_and_1_4_linking,
        D_saccharide_1_4_and_1_6_linking,
        L_saccharide_1_4_and_1_6_linking,
        L_saccharide,
        D_saccharide,
        saccharide,
        // other categories
        non_polymer,
        peptide_like,
        other;

        // a data structure for internal use only
        private static HashMap<String, MonomerTypes> typesByName =
                new HashMap<>(MonomerTypes.values().length);

        /*
         * a static initializer to fill the map in
         */
        static
        {
            // Keys are the constant names upper-cased, for example "L_PEPTIDE_LINKING", so lookups
            // match regardless of case.
            for (MonomerTypes type : MonomerTypes.values()) {
                typesByName.put(type.name().replace('-', '_').toUpperCase(), type);
            }
        }


        /**
         * This method finds the correct type of a monomer by its type name
         * (as given in the _chem_comp.type field). If the name cannot be
         * found, an exception is thrown.
         *
         * @param code a type name to look up.
         *
         * @return the method finds the correct type, or throws a runtime
         *         exception
         *
         * @throws java.lang.RuntimeException
         *          thrown if the type name is not known
         */
        public static MonomerTypes findMonomerType(String code)
                throws RuntimeException {
            // Commas, spaces and hyphens become underscores, and quotes become spaces that trim()
            // removes. For example "\"L-peptide linking\"" becomes "L_PEPTIDE_LINKING". A null
            // code throws NullPointerException.
            String ncode = code.replace(',', '_').replace(' ', '_').replace('-',
                    '_').replace('\'', ' ').replace('"', ' ').trim().toUpperCase();
            if (typesByName.containsKey(ncode)) {
                return typesByName.get(ncode);
            }
            // The file constructor catches this and falls back to other.
            throw new RuntimeException("Unknown monomer type: " + code);
        }
    }

    /**
     * returns a string representation of this Monomer. That is, a
     * three letter code
     */
    @Override
    public final String toString() {
        return this.threeLetterCode;
    }

    /**
     * <b>getParentMonomer</b>
     * <p/>
     * Returns a monomer which is a parent of this one. This is usually
     * the case for post-translationally modified amino acids, our for
     * modified nucleotides.
     *
     * @return a Monomer which is the parent of this one, or null if
     *         it is not known
     */
    public final Monomer getParentMonomer() {
        // This looks only in the cache and never loads. It gives null if the parent was not
        // registered yet. Standard monomers get their own code as parent during class loading, so
        // for them it returns the monomer itself.
        return monomersByCode.get(this.parentComponent);
    }

    /**
     * <b>getParentId</b>
     * <p/>
     * Returns an id of a Monomer which is the parent of this one: that is,
     * it is a standard monomer that is a part of this monomer, too.
     * <p/>
     *
     * @return an integer specifying an id, as defined by a getId() method
     *         of this class, or -1 if a parent component cannot be found
     */
    public final int getParentId() {
        Monomer mon = monomersByCode.get(this.parentComponent);
        if (mon != null) {
            return mon.getId();
        }

        return -1;
    }

    /**
     * <b>getId</b>
     * <p/>
     * Returns an id number for this monomer. For amino acids, the parameter
     * values are predefined, for others, it is the id of a parent component
     * plus 100.
     * <p/>
     * What it does is to allow for a convenient distinction between
     * different types of monomers - even different types of bases.
     *
     * @return an integer representing the id of this monomer
     */
    public final int getId() {
        // Standard amino acids use 0..20 and standard bases 30..34. Every other monomer holds 100
        // and falls through to its parent.
        if (this.monomerId < 100) {
            return this.monomerId;
        }

        // This recurses through the parents. A child of ALA (id 1) gets 101, and a child of that
        // child gets 201. An unresolved parent gives -1 + 100 = 99.
        return this.getParentId() + 100;
    }

    /**
     * <b>getChar</b>
     * <p/>
     * Returns a one letter code for a given Monomer. If the code has
     * not been defined, '?' is returned
     *
     * @return a one letter code
     */
    public final char getChar() {
        return this.oneLetterCode;
    }

    /**
     * returns whether this monomer is an amino acid.
     */
    public final boolean isAminoAcid() {
        // peptide_like counts as an amino acid here.
        return (this.type == MonomerTypes.D_peptide_COOH_carboxy_terminus ||
                this.type == MonomerTypes.D_peptide_linking ||
                this.type == MonomerTypes.D_peptide_NH3_amino_terminus ||
                this.type == MonomerTypes.L_peptide_COOH_carboxy_terminus ||
                this.type == MonomerTypes.L_peptide_linking ||
                this.type == MonomerTypes.L_peptide_NH3_amino_terminus ||
                this.type == MonomerTypes.peptide_like);
    }

    /**
     * <b>isNucleotide</b>
     * <p/>
     * Returns true if this monomer is a nucleotide (so this does not
     * discriminate between DNA and RNA)
     *
     * @return true if this monomer is a nucleotide,a false otherwise
     */
    public final boolean isNucleotide() {
        // Saccharides, non_polymer and other are never nucleotides.
        return (this.type == MonomerTypes.RNA_linking ||
                this.type == MonomerTypes.RNA_OH_3_prime_terminus ||
                this.type == MonomerTypes.RNA_OH_5_prime_terminus ||
                this.type == MonomerTypes.DNA_linking ||
                this.type == MonomerTypes.DNA_OH_3_prime_terminus ||
                this.type == MonomerTypes.DNA_OH_5_prime_terminus);
    }

    /**
     * <b>getBonds</b>
     * <p/>
     * Returns an array containing all defined bonds for this monomer.
     * <p/>
     * The method returns a reference to the internal MonomerBond[] field,
     * so do not modify it.
     *
     * @return a MonomerBond[] array
     */
    public final MonomerBond[] getBonds() {
        return this.bonds;
    }

    /**
     * <b>ifContainsAtom</b>
     * <p/>
     * Returns true if an atom of a given name is present in an array
     * of atoms for this Monomer
     *
     * @param atomName
     *         atom name to be looked up
     *
     * @return false or true
     */
    public final boolean ifContainsAtom(String atomName) {

        for (MonomerAtom atom : this.atoms) {
            // Stored names are padded to four characters by MonomerAtom, so the argument must be
            // padded the same way, for example " CA " rather than "CA".
            if (atom.atomName.equals(atomName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * <b>getAtomNumber</b>
     * <p/>
     * Returns an ordinal number of the atom of a given name
     *
     * @return an integer representing atom
     *
     * @throws jbcl.util.exceptions.AtomNotFoundException
     *
     */
    public final int getAtomNumber(String atomName) throws AtomNotFoundException {

        for (MonomerAtom atom : this.atoms) {
            if (atom.atomName.equals(atomName)) {
                // This returns the atom's pdbx_ordinal id, not its index in the array. Names are
                // compared padded, as in ifContainsAtom.
                return atom.id;
            }
        }

        throw new AtomNotFoundException("Cannot find the following atom in >" + this.threeLetterCode + "< monomer definition: " + atomName, atomName, null);
    }

    /**
     * <b>getAllAtomNames</b>
     * <p/>
     * Returns an array containing all atom names
     *
     * @return a string array of names.
     */
    public final String[] getAllAtomNames() {
        String[] retval = new String[this.atoms.length];

        for (int i = 0; i < retval.length; i++) {
            // This builds a fresh array on each call; the names keep their four-character padding.
            retval[i] = this.atoms[i].atomName;
        }

        return retval;
    }

    /**
     * <b>serialize</b>
     * <p/>
     * Saves an object of this class to a file with a given name
     *
     * @param fileName
     *            name of a file where the object should be serialized
     *
     * @throws java.io.FileNotFoundException
     *
     * @throws java.io.IOException
     *
     */
    public final void serialize(String fileName)
            throws FileNotFoundException, IOException {
        // The stream written here is the format loadResource reads back. serialVersionUID and the
        // field layout must stay compatible with the stored resources.
        ObjectOutput output = new ObjectOutputStream(
                new FileOutputStream(fileName));

        output.writeObject(this);
        output.close();
    }

    /**
     * <b>getStandardAminoAcids</b>
     * <p/>
     * Returns a reference to an array of amino acids that are considered
     * standard. The order is the same as in aminoAcidCodes: on position
     * zero there is GLY and on the last position there is UNK, the code
     * for an unknown amino acid
     *
     * @return an array of amino acids, as a one-dimensional aray. It really
     *         returns the reference to the static array, so do not
     *         modify
     *         it.
     */
    public static final Monomer[] getStandardAminoAcids() {
        return standardAminoAcids;
    }

    /**
     * <b>getStandardBases</b>
     * <p/>
     * Returns a reference to an array containing bases that
     * are considered standard. Their IDs are:
     * 30 - A
     * 31 - C
     * 32 - T
     * 33 - G
     * 34 - U
     * <p/>
     * IDs start from 30 to demonstrate what you might access with a Monomer.get(int id)
     * method. If you want to use the static array directly, you
     * have to subtract 30 from a specific ID to get the index.
     *
     * @return An array of bases.
     */
    public static final Monomer[] getStandardBases() {
        return standardBases;
    }

    /**
     * <b>loadFromCif</b>
     * <p/>
     * Loads a new monomer definition from CIF file
     *
     * @param fileName
     *            full name of the file
     *
     * @return the loaded monomer
     *
     * @throws java.io.IOException
     *             if the file cannot be read
     * @throws jbcl.util.exceptions.NoDataAcquiredException
     *
     */
    public static final Monomer loadFromCif(String fileName)
            throws IOException, NoDataAcquiredException {
        Monomer mon = new Monomer(fileName);

        // This replaces any cached monomer with the same code. It does not add the monomer to
        // monomersByChar.
        monomersByCode.put(mon.threeLetterCode, mon);

        return mon;
    }

    /**
     * <b>get</b>
     * <p/>
     * Returns a monomer described by a given single-letter code. The monomer
     * must exist in this class: by default, only the standard amino
     * acids, bases and the gap have been registered by their one letter codes.
     *
     * @param code
     *            a one letter code of the monomer to be returned.
     *
     * @return a reference to the monomer
     *
     * @throws jbcl.util.exceptions.NoDataAcquiredException
     *             if no monomer is known for the given code
     */
    public static final Monomer get(char code) throws NoDataAcquiredException {
        if (monomersByChar.containsKey(code)) {
            // Amino acids are keyed by their upper-case letter and bases by a lower-case letter.
            // GAP is keyed by both '_' and '-'.
            return monomersByChar.get(code);
        }

        logger.severe("Can't find a monomer for a given single-letter code: " +
                code);

        throw new NoDataAcquiredException(
                "Can't find a monomer for a given single-letter code: " + code);
    }

    /**
     * <b>get</b>
     * <p/>
     * Returns a monomer described by a given three letter code as
     * represented by the PDB consortium. If the monomer has not been
     * loaded yet, it is read from a serialized resource and cached.
     *
     * @param three
     *            a three letter code of the monomer
     *
     * @return the monomer
     *
     * @throws jbcl.util.exceptions.NoDataAcquiredException
     *             if the monomer cannot be loaded
     */
    public static final Monomer get(String three) throws NoDataAcquiredException {
        // The key is used exactly as given. loadResource trims it, but the result is cached under
        // the untrimmed key.
        if (monomersByCode.containsKey(three)) {
            return monomersByCode.get(three);
        }

        Monomer mon = loadResource(three);
        monomersByCode.put(three, mon);

        return mon;
    }

    /**
     * <b>getId</b>
     * <p/>
     * Returns an ID number of an amino acid represented by a given one letter code.
     * For amino acids, the value is predefined, for others, it is a parent ID plus 100
     *
     * @param code
     *            one-char code for which ID number will be returned
     *
     * @return an integer as described above, or -1 if the code is not known
     */
    public static final int getId(char code) {
        if (monomersByChar.containsKey(code)) {
            return monomersByChar.get(code).getId();
        }

        return -1;
    }

    /**
     * <b>get</b>
     * <p/>
     * Returns a monomer which has a given ID number. The standard amino
     * acids have IDs starting from 0, in the order of getStandardAminoAcids(),
     * the last of them being UNK for an unknown amino acid. Starting from
     * 30, there are the standard bases:
     * 30 - A
     * 31 - C
     * 32 - T
     * 33 - G
     * 34 - U
     *
     * @param id
     *            a number identifying a monomer that is to be
     *            retrieved
     *
     * @return a reference to a monomer
     *
     * @throws jbcl.util.exceptions.NoDataAcquiredException
     *             if the id is out of range
     */
    public static final Monomer get(int id) throws NoDataAcquiredException {
        // Ids 0..29 are reserved for amino acids, but only 21 exist, so ids 21..29 throw.
        if (id < 30) {
            if (id >= standardAminoAcids.length) {
                logger.severe("Incorrect ID value for an amino acid. The id is: " +
                        id + " but jbcl knows only " + standardAminoAcids.length +
                        " standard amino acids");

                throw new NoDataAcquiredException("Incorrect ID value for an amino acid. The id is: " +
                        id + " but jbcl knows only " + standardAminoAcids.length +
                        " standard amino acids");
            }

            return standardAminoAcids[id];
        }
        // This shifts a base id to its array index, for example 32 becomes 2 (T).
        id -= 30;
        if (id >= standardBases.length) {
            logger.severe("Incorrect ID value for a base. The id is: " + (id + 30) +
                    " but jbcl knows only " + standardBases.length +
                    " standard bases; their ID start from 30.");

            throw new NoDataAcquiredException("Incorrect ID value for a base. The id is: " +
                    (id + 30) + " but jbcl knows only " + standardBases.length +
                    " standard bases; their ID start from 30.");
        }

        return standardBases[id];
    }

    /**
     * <b>getOrUNK</b>
     * <p/>
     * Returns a monomer represented by a three letter code given in the method argument.
     * If a monomer cannot be found, UNK is returned
     *
     * @param three
     *            three-letter code of the monomer. Leading spaces
     *            do
     *            not matter - trimming comes to the method
     *
     * @return either a monomer represented by a given three-letter code,
     *         or
     *         UNK object
     */
    public static final Monomer getOrUNK(String three) {
        try {
            // The untrimmed key is checked first. The padded base codes such as "  A" are already
            // present from class loading.
            if (monomersByCode.containsKey(three)) {
                return monomersByCode.get(three);
            }

            Monomer mon = loadResource(three);

            monomersByCode.put(three, mon);
            // The monomer is also cached under the trimmed code, so "  X" and "X" resolve to the
            // same object.
            monomersByCode.put(three.trim(), mon);

            return mon;
        }
        catch (Exception e) {
            // Any failure, including a missing resource, ends here. UNK is always cached by the
            // static block, so this lookup does not load anything.
            return get("UNK");
        }
    }

    // the data structure
    public final MonomerTypes type;
    public final String parentComponent;
    public final short nAtoms;
    public final short nBonds;
    /**
     * oneLetterCode, parentComponent and monomerId are final, yet the loading code overwrites them
     * through reflection.
     */
    public final char oneLetterCode;
    public final String threeLetterCode;
    public final String name;
    public final String formula;
    public final String[] synonyms;
    public final double formalCharge;
    public static final Monomer ALA;
    public static final Monomer GLY;
    public static final Monomer CYS;
    public static final Monomer THR;
    public static final Monomer VAL;
    public static final Monomer SER;
    public static final Monomer ILE;
    public static final Monomer LEU;
    public static final Monomer LYS;
    public static final Monomer ARG;
    public static final Monomer MET;
    public static final Monomer ASP;
    public static final Monomer ASN;
    public static final Monomer GLU;
    public static final Monomer GLN;
    public static final Monomer TYR;
    public static final Monomer TRP;
    public static final Monomer PHE;
    public static final Monomer HIS;
    public static final Monomer PRO;
    public static final Monomer UNK;
    // non-standard
    public static final Monomer GAP;

    /**
     * The constructor accepts all the fields listed below.
     * <p/>
     * No checks of consistency of data are done. The id of a monomer
     * created this way is derived from its parent component.
     */
    public Monomer(Monomer.MonomerTypes type, String code, char code1, String parent, String humanName, String formula, byte charge, String[] synonyms, MonomerAtom[] atoms, MonomerBond[] bonds) {
        // Any value of 100 or more makes getId() derive the id from the parent.
        this.monomerId = 100;
        this.type = type;
        this.threeLetterCode = code;
        this.parentComponent = parent;
        this.oneLetterCode = code1;
        // Null atoms or bonds arrays throw NullPointerException here. The counts are stored as
        // short.
        this.nAtoms = (short) atoms.length;
        this.nBonds = (short) bonds.length;
        this.bonds = bonds;
        this.atoms = atoms;
        this.synonyms = synonyms;
        this.name = humanName;
        this.formula = formula;
        this.formalCharge = charge;
    }

    /**
     * <b>main</b>
     * <p/>
     * A test method for a Monomer. It loads the monomer from a CIF file,
     * allows
     * for changes, and then serializes it in monomer.ser file in a current
     * directory
     *
     * @param args
     *            CIF file path (such as ./A/ALA)
     * <pre>
     * List of parameters: 1. input CIF file (with a correct path specification) 2. a parent monomer of the monomer (optional, but if provided, it changes the parent)
     * </pre>
     *
     * @throws java.io.IOException
     *
     * @throws java.lang.ClassNotFoundException
     *
     * @throws java.lang.NoSuchFieldException
     *
     * @throws java.lang.IllegalAccessException
     *
     */
    public static void main(String args[])
            throws IOException, ClassNotFoundException, NoSuchFieldException,
            IllegalAccessException {
        // With no usable arguments this only prints usage and lists what the static block already
        // registered.
        if (args.length == 0 || args.length > 2) {
            System.err.println("USAGE:");
            System.err.println(
                    "To read a single monomer in a CIF file and save the resulting objects in a serialized form");
            System.err.println("\tjava jbcl.data.dict.Monomer ./A/ALA");
            System.err.println(
                    "To read a single monomer in a CIF file as a parent of a standard monomer ALA and save the resulting objects in a serialized form");
            System.err.println("\tjava jbcl.data.dict.Monomer ./A/AMS ALA");
            System.err.println("\n\tAutomatically loaded monomers:");
            for (Monomer mon : monomersByCode.values()) {
                System.err.println(mon.threeLetterCode + " " + mon.oneLetterCode);
            }
            return;
        }
        Monomer mon = null;

        try {
            mon = new Monomer(args[0]);
        }
        catch (Exception e) {
            System.err.println("Cannot load the monomer: " + args[0]);
            System.err.println(e);
            return;
        }
        if (args.length == 2) {
            // The field is final, so reflection is the only way to change the parent after
            // construction.
            Field f = Monomer.class.getDeclaredField("parentComponent");
            f.setAccessible(true);
            f.set(mon, args[1]);
        }
        // The file is written to the working directory and must then be placed at the resource
        // path that loadResource builds.
        mon.serialize("monomer.ser");
    }

    /**
     * A code's position here is its id (GLY 0 ... UNK 20) and its index in standardAminoAcids.
     * Reordering changes these ids and every derived parent+100 id.
     */
    private static final String[] aminoAcidCodes = {"GLY", "ALA", "SER", "CYS", "VAL", "THR", "ILE", "PRO", "MET", "ASP", "ASN", "LEU", "LYS", "GLU", "GLN", "ARG", "HIS", "PHE", "TYR", "TRP", "UNK"};

    /**
     * These are padded to three characters. Both the padded and the trimmed form are registered,
     * and the padded form becomes each base's parentComponent.
     */
    private static final String[] baseCodes = {"  A", "  C", "  T", "  G", "  U"};

    // data structures
    private static final HashMap<String, Monomer> monomersByCode =
            new HashMap<>();
    private static final HashMap<Character, Monomer> monomersByChar =
            new HashMap<>();

    /**
     * A deserialized monomer (e.g. of a deserialized structure) stands for the one already loaded
     * under its code, so that monomers still compare with ==.
     */
    private Object readResolve() {
        Monomer known = monomersByCode.get(threeLetterCode);
        return (known != null) ? known : this;
    }

    // non-static fields - data
    private final int monomerId;
    private final MonomerAtom[] atoms;
    private final MonomerBond[] bonds;


    // supported "standard" amino acids
    private static final long serialVersionUID = 10007L;
    private static final Monomer[] standardAminoAcids;
    private static final Monomer[] standardBases;


    /* a logging facility */
    private static final Logger logger = JBCLLogger.getLogger();
    /**
     * This order is the argument order that MonomerAtom(String...) reads by index, for example
     * data[7] as the ordinal.
     */
    private static final String[] atomColumnNames = {
            "_chem_comp_atom.atom_id",
            "_chem_comp_atom.type_symbol",
            "_chem_comp_atom.charge",
            "_chem_comp_atom.pdbx_align",
            "_chem_comp_atom.pdbx_aromatic_flag",
            "_chem_comp_atom.pdbx_leaving_atom_flag",
            "_chem_comp_atom.pdbx_stereo_config",
            "_chem_comp_atom.pdbx_ordinal"};
    /**
     * This order fixes the chem_coms indices that the file constructor uses.
     */
    private static final String[] monomerColumnNames = {
            "_chem_comp.type",
            "_chem_comp.mon_nstd_parent_comp_id",
            "_chem_comp.one_letter_code",
            "_chem_comp.three_letter_code",
            "_chem_comp.name",
            "_chem_comp.formula",
            "_chem_comp.pdbx_synonyms",
            "_chem_comp.pdbx_formal_charge"};

    /**
     * This order is the argument order that MonomerBond(HashMap, String...) reads by index.
     */
    private static final String[] bondColumnNames = {
            "_chem_comp_bond.atom_id_1",
            "_chem_comp_bond.atom_id_2",
            "_chem_comp_bond.value_order",
            "_chem_comp_bond.pdbx_aromatic_flag",
            "_chem_comp_bond.pdbx_stereo_config"};

    /*
     * This is a static initialization block. It loads all supported amino
     * acids and bases by building corresponding Monomer objects.
     */
    static
    {
        /* just to increase values - they are Monomer indeces */
        int i = 0;

        /*
         * first of all create all amino acids (aminoAcidCodes)
         */
        for (String code : aminoAcidCodes) {
            // The static fields above are initialised before this block runs because they come
            // first in the source. loadResource needs logger and the maps.
            try {
                Monomer mon = loadResource(code);

                monomersByCode.put(code, mon); // store these amino acids in our hashmap
                monomersByChar.put(mon.getChar(), mon); // store these amino acids in our hashmap
                // The field is final, so it is set by reflection. Pointing it at the monomer's own
                // code makes getParentMonomer() resolve to itself.
                Field f = Monomer.class.getDeclaredField("parentComponent");
                f.setAccessible(true);
                f.set(mon, code);
                // monomers are simple, but their get() method would not
                // work
                // unless parentComponent caryies a value
                // so we must set it in here
                f = Monomer.class.getDeclaredField("monomerId");
                f.setAccessible(true);
                // Ids follow aminoAcidCodes order, starting at 0.
                f.set(mon, i++); // set their IDs to their indices
            }
            catch (Exception e) {
                System.err.println(e);
                // A missing or unreadable standard resource terminates the JVM during class
                // loading.
                System.exit(1);
            }
        }

        // add here what one letter code is unknown
        setOneLetterCode(monomersByCode.get("UNK"), 'X');
        monomersByChar.put('X', monomersByCode.get("UNK"));

        /*
         * then create bases for two types of nucleic acids DNA and RNA - they
         * come with a difference: single letter code a t c g u instead of A
         * T C G U
         */

        i = 30; // get the indices set to 30 which is a start of all the bases
        // where amino acids start at 0

        for (String code : baseCodes) // go through all the definitions that are
        // in BaseCodes
        {
            try {
                Monomer mon = loadResource(code.trim());

                // store these monomers in our hashmap under this base
                // code
                // both for naming conventions, i.e. as "  A" and "A"
                monomersByCode.put(code, mon);
                monomersByCode.put(code.trim(), mon);
                monomersByChar.put(mon.getChar(), mon);

                Field f = Monomer.class.getDeclaredField("parentComponent");
                f.setAccessible(true);
                // The padded code is also a key in monomersByCode, so the parent lookup resolves.
                f.set(mon, code);
                f = Monomer.class.getDeclaredField("monomerId");
                f.setAccessible(true);
                // Ids follow baseCodes order, starting at 30.
                f.set(mon, i++); // set their IDs to their indices but
                // starting from 30
            }
            catch (Exception e) {
                // Any failure here terminates the JVM without a message.
                System.exit(1);
            }
        }

        // build a single array with all amino acids for a quick
        // reference acid selection method
        standardAminoAcids = new Monomer[aminoAcidCodes.length];
        // Each index equals the id assigned above, which get(int) relies on.
        for (i = 0; i < Monomer.aminoAcidCodes.length; i++) {
            Monomer.standardAminoAcids[i] = monomersByCode.get(aminoAcidCodes[i]);
        }

        // similarly with bases
        standardBases = new Monomer[baseCodes.length];
        for (i = 0; i < Monomer.baseCodes.length; i++) {
            // Each index is the base id minus 30.
            Monomer.standardBases[i] = monomersByCode.get(baseCodes[i]);
        }

        // GAP is a fake code for gaps in a seq alignment
        Monomer mon = loadResource("_GAP");
        try {
            // Gaps get id 26, the index that the alignment scoring gives them.
            Field f = Monomer.class.getDeclaredField("monomerId");
            f.setAccessible(true);
            f.set(mon, 26);
        }
        catch (Exception e) {
            System.exit(1);
        }
        monomersByCode.put("GAP", mon);
        // Both common gap characters map to GAP.
        monomersByChar.put('_', mon);
        monomersByChar.put('-', mon);

        // set up values for public static final fields so that they are
        // easily accessible
        ALA = monomersByCode.get("ALA");
        GLY = monomersByCode.get("GLY");
        SER = monomersByCode.get("SER");
        CYS = monomersByCode.get("CYS");
        MET = monomersByCode.get("MET");
        HIS = monomersByCode.get("HIS");
        PRO = monomersByCode.get("PRO");
        ASP = monomersByCode.get("ASP");
        ASN = monomersByCode.get("ASN");
        GLU = monomersByCode.get("GLU");
        GLN = monomersByCode.get("GLN");
        ARG = monomersByCode.get("ARG");
        PHE = monomersByCode.get("PHE");
        TYR = monomersByCode.get("TYR");
        THR = monomersByCode.get("THR");
        TRP = monomersByCode.get("TRP");
        ILE = monomersByCode.get("ILE");
        LEU = monomersByCode.get("LEU");
        LYS = monomersByCode.get("LYS");
        VAL = monomersByCode.get("VAL");
        UNK = monomersByCode.get("UNK");
        GAP = monomersByCode.get("GAP");
    }

    /**
     * <b>Monomer</b>
     * <p/>
     * Basic constructor, may throws an exception if something goes wrong.
     * The
     * rules of execution for this data structure are as follows:
     * <ol>
     * <li>first of all read the "_chem_comp" entries - this is our basics
     * section</li>
     * <li>then try to find the block starting with "_chem_comp_atom" - it
     * holds the atoms; if it is missing, a single atom is read from the
     * "_chem_comp_atom" entries</li>
     * <li>finally, go through the "_chem_comp_bond" block, if present</li>
     * </ol>
     *
     * @param fileName name of the file to be read
     *
     * @throws java.io.IOException if something goes wrong
     * @throws NoDataAcquiredException if program is able to load the file, but not the data
     */
    private Monomer(String fileName) throws IOException,
            NoDataAcquiredException {
        // This value routes getId() through the parent until the static block overwrites it for
        // standard monomers.
        this.monomerId = 100; // just a default value - not used

        CIF cif = new CIF(fileName); // first read the data

        // try to get the basic data for this macromolecule
        String[] chem_coms = new String[Monomer.monomerColumnNames.length];
        for (int i = 0; i < Monomer.monomerColumnNames.length; i++) {
            if (cif.entries.containsKey(Monomer.monomerColumnNames[i])) {
                chem_coms[i] = cif.entries.get(Monomer.monomerColumnNames[i]);
            }
            else {
                throw new NoDataAcquiredException("Cannot find data entry: " + Monomer.monomerColumnNames[i] + " in a file: ", fileName);
            }
        }

        MonomerTypes t;

        try {
            // An unrecognised type becomes other instead of failing the load.
            t = MonomerTypes.findMonomerType(chem_coms[0].replace(',',
                    '_').replace(' ', '_'));
        }
        catch (RuntimeException e) {
            t = MonomerTypes.other;
        }
        this.type = t;

        // A parent value of exactly three characters is taken as is.
        if (chem_coms[1].length() != 3) {
            if (chem_coms[1].contains(",")) {
                // For a list such as "ALA,GLY", the first entry "ALA" becomes the parent if it has
                // three characters.
                String[] t1 = chem_coms[1].replace('"', ' ').trim().split(",");
                if (t1[0].length() == 3) {
                    this.parentComponent = t1[0];
                }
                else {
                    // The value is padded to three characters; loadResource trims it and compares
                    // with "?".
                    this.parentComponent = "  ?";
                }
            }
            else {
                this.parentComponent = "  ?";
            }
        }
        else {
            this.parentComponent = chem_coms[1];
        }
        // An empty value throws StringIndexOutOfBoundsException. A '?' value is resolved later by
        // loadResource.
        this.oneLetterCode = chem_coms[2].charAt(0);
        this.threeLetterCode = chem_coms[3];
        this.name = chem_coms[4];
        this.formula = chem_coms[5];
        this.synonyms = chem_coms[6].split(",");
        // A non-numeric value throws NumberFormatException, which propagates to the caller.
        this.formalCharge = Double.parseDouble(chem_coms[7]);

        CIF.DataBlock atoms = null;
        CIF.DataBlock bonds = null;

        // Only the first column name of each block is checked, and the last matching block wins.
        for (CIF.DataBlock block : cif.dataBlocks) {
            if (block.columnNames[0].startsWith("_chem_comp_atom.")) {
                atoms = block;
            }
            if (block.columnNames[0].startsWith("_chem_comp_bond.")) {
                bonds = block;
            }
        }

        if (atoms != null) {
            int[] idx = new int[Monomer.atomColumnNames.length];
            for (int i = 0; i < Monomer.atomColumnNames.length; i++) {
                idx[i] = indexOfColumn(atoms.columnNames,
                        Monomer.atomColumnNames[i]);
                // All eight atom columns are required.
                if (idx[i] < 0) // throw up whenever necessary
                {
                    throw new NoDataAcquiredException(
                            "Cannot find atoms data in a file:", fileName);
                }
            }

            this.nAtoms = (short) atoms.dataRows.size();
            this.atoms = new MonomerAtom[this.nAtoms];
            // One buffer is reused for every row. This works because MonomerAtom copies the
            // individual strings and does not keep the array.
            String[] a_atoms = new String[Monomer.atomColumnNames.length];
            int k = 0;
            for (String[] ar : atoms.dataRows) {
                for (int j = 0; j < Monomer.atomColumnNames.length; j++) {
                    a_atoms[j] = ar[idx[j]];
                }
                this.atoms[k++] = new MonomerAtom(a_atoms);
            }
        }
        else {
            // With no loop block, the single atom's fields appear as plain key/value entries.
            this.nAtoms = 1;
            String[] a_atoms = new String[Monomer.atomColumnNames.length];
            for (int i = 0; i < Monomer.atomColumnNames.length; i++) {
                if (cif.entries.containsKey(Monomer.atomColumnNames[i])) {
                    a_atoms[i] = cif.entries.get(Monomer.atomColumnNames[i]);
                }
                else {
                    throw new NoDataAcquiredException("Cannot find data entry: " + Monomer.atomColumnNames[i] + " in a file: ", fileName);
                }
            }

            this.atoms = new MonomerAtom[1];
            this.atoms[0] = new MonomerAtom(a_atoms);
        }

        // next come bonds
        if (bonds != null) {
            // Keys are trimmed because MonomerAtom pads names, while bond rows use the raw CIF
            // ids.
            HashMap<String, MonomerAtom> atomsByName =
                    new HashMap<>(this.nAtoms);
            for (MonomerAtom a : this.atoms) {
                atomsByName.put(a.atomName.trim(), a);
            }

            int[] idx = new int[Monomer.bondColumnNames.length];
            for (int i = 0; i < Monomer.bondColumnNames.length; i++) {
                idx[i] = indexOfColumn(bonds.columnNames,
                        Monomer.bondColumnNames[i]);
                if (idx[i] < 0) {
                    throw new NoDataAcquiredException(
                            "Cannot locate a data field " +
                                    Monomer.bondColumnNames[i] + " in a file:", fileName);
                }
            }

            this.nBonds = (short) bonds.dataRows.size();
            this.bonds = new MonomerBond[this.nBonds];
            int k = 0;
            String[] b_bonds = new String[Monomer.bondColumnNames.length];
            for (String[] ar : bonds.dataRows) {
                for (int j = 0; j < Monomer.bondColumnNames.length; j++) {
                    b_bonds[j] = ar[idx[j]];
                }
                // An atom id not found in the map leaves that end of the bond null; no exception
                // is thrown.
                this.bonds[k++] = new MonomerBond(atomsByName, b_bonds);
            }
        }
        else {
            // An empty array, never null, so getBonds() needs no null check.
            this.nBonds = 0;
            this.bonds = new MonomerBond[0];
        }
    }

    /*
     * this is a convenience method that helps locate a given column
     * name (columns, string to be looked for) in a column names array;
     * returns -1 if the column is not there
     */
    private static final int indexOfColumn(String[] columns, String col) {
        int i = 0;

        for (String test : columns) {
            // This is an exact, case-sensitive match, and the first occurrence wins.
            if (test.equals(col)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /*
     * loads a serialized monomer from the class path resources and fixes
     * its one letter code
     */
    private static final Monomer loadResource(String code) throws NoDataAcquiredException {
        Monomer mon = null;
        // After trimming, "  A" and "A" load the same resource. An empty code throws
        // StringIndexOutOfBoundsException at charAt(0).
        code = code.trim(); // make sure we have no extra whitespaces to be
        // taken care of
        InputStream input;
        // For example "ALA" becomes /jbcl/data/dict/serialized/A/ALA.
        String path = "/jbcl/data/dict/serialized/" + code.charAt(0) + "/" +
                code;

        input = Monomer.class.getResourceAsStream(path);

        // getResourceAsStream returns null when the resource is absent.
        if (input == null) {
            logger.severe("Cannot find resource: " + path +
                    "\n\tMonomer cannot be created");

            throw new NoDataAcquiredException("Cannot find resource: " + path +
                    "\n\tMonomer cannot be created");
        }

        try {
            ObjectInputStream ois = new ObjectInputStream(input);

            mon = (Monomer) ois.readObject();
            ois.close();
            logger.finer("Loading " + code + " " + mon.oneLetterCode + " " +
                    mon.type);
        }
        catch (IOException e) {
            logger.severe("Cannot read resource: " + code +
                    "\n\tMonomer cannot be created");
            throw new NoDataAcquiredException(
                    "Cannot read resource: " + code +
                            "\n\tMonomer cannot be created");
        }
        catch (ClassNotFoundException e) {
            logger.severe(
                    "Cannot create an object of the type Monomer - the class cannot be loaded");
            throw new NoDataAcquiredException(
                    "Cannot create an object of the type Monomer - the class cannot be loaded");
        }

        // this is an inner block, in case the loaded monomer has no defined
        // one-letter.code - as most non-standard monomers don't
        if (mon.oneLetterCode == '?') {
            try {
                // A parent of "  ?" or "?" means there is no parent, so '?' is kept.
                if (mon.parentComponent.trim().contentEquals("?")) {
                    // leave the default ? - the monomer has no parent
                } else {
                    // A parent that is not cached yet is loaded; one that cannot be loaded ends
                    // in the catch below.
                    setOneLetterCode(mon,
                            get(mon.parentComponent).getChar());
                    // take parent one-letter code
                }
            }
            catch (Exception e) {
                logger.severe("Parent component for " + mon.threeLetterCode +
                        ", which is " + mon.parentComponent +
                        ", cannot be found");
                throw new NoDataAcquiredException("Parent component for " +
                        mon.threeLetterCode + ", which is " +
                        mon.parentComponent + ", cannot be found");
            }
        } else {
            // leave the code as it is if it is an amino acid
            if (mon.isNucleotide()) // but convert to lowercase if it is a base
            {
                // Bases are lower-cased, for example 'A' becomes 'a', so they do not collide with
                // the amino acid keys in monomersByChar ('A' ALA, 'C' CYS, 'G' GLY, 'T' THR).
                setOneLetterCode(mon,
                        Character.toLowerCase(mon.oneLetterCode));
            }
        }

        return mon;
    }

    /*
     * setOneLetterCode
     *
     * a convenience method to set one letter code for a monomer during
     * the
     * load
     */
    private static final void setOneLetterCode(Monomer mon, char code) {
        try {
            // The field is final, so it is written by reflection. Any failure terminates the JVM.
            Field f = Monomer.class.getDeclaredField("oneLetterCode");
            f.setAccessible(true);
            f.set(mon, code);
        }
        catch (Exception e) {
            System.exit(1);
        }
    }
}
