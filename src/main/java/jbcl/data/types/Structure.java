package jbcl.data.types;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import jbcl.data.Keywords;
import jbcl.data.dict.Monomer;
import jbcl.util.IsCloneable;
import jbcl.util.JBCLLogger;
import jbcl.util.Metadata;
import jbcl.util.exceptions.ChainNotFoundException;

/**
 * A Structure is a set of Residues. It consists of: - Chains - Ligands -
 * Disulfide bonds between residues.
 **/
public class Structure implements Serializable, Comparable<Structure>, IsCloneable
{
    //C'tors & operators
    /**
     * Construct a Structure with a given PDB code.
     **/
    public Structure(String pdbCode)
    {
        code = pdbCode;
        header = new Metadata<Keywords>();
        modelId = 0;
        logger.fine("Creating a structure: "+pdbCode);
    }

    /**
     * Make a cloned Protein.
     **/
    @Override
    public Structure clone()
    {
        Structure clone = new Structure(this.code);
        clone.cacheCode();
        clone.modelId = this.modelId;

        //Add chains.
        for (ProteinChain chain: this.proteinChains)
        {
            clone.addChain(chain.clone());
        }


        for (NucleicChain chain: nucleicChains)
        {
            clone.addChain(chain.clone());
        }

        for (LigandsChain chain: ligandsChains)
        {
            clone.addChain(chain.clone());
        }

        for (Ligand ligand: ligands)
        {
            clone.addLigand(ligand.clone());
        }

        if (disulfideBonds.size() == 0)
        {
            return clone;
        }

        for (AAResidue residue: disulfideBonds.keySet())
        {
            AAResidue partner = disulfideBonds.get(residue);
            AAResidue residueCopy = null;
            AAResidue partnerCopy = null;

            // Bonded residues are matched by chain, id and insertion code (equals) among the
            // clone's protein residues.
            for (AAResidue resCopy: clone.getAAResidues())
            {
                if (resCopy.equals(residue))
                {
                    residueCopy = resCopy;
                }
                if (resCopy.equals(partner))
                {
                    partnerCopy = resCopy;
                }
            }
            clone.disulfideBonds.put(residueCopy, partnerCopy);
        }

        return clone;
    }

    /**
     * Ids come in the order chains were added and may repeat.
     */
    public final char[] getChainIds()
    {
        int i = 0;
        char[] result = new char[chainIds.size()];
        for (char s: chainIds)
        {
            result[i] = s;
            i++;
        }
        return result;
    }

    /**
     * Remove a chain.
     **/
    public void removeChain(Chain c)
    {
        proteinChains.remove(c);
        nucleicChains.remove(c);
        ligandsChains.remove(c);
        // Boxing selects ArrayList.remove(Object), which drops the first matching id. A bare char
        // would widen to int and select remove(int index) instead.
        chainIds.remove(new Character(c.chainId));
    }

    /**
     * Add a chain.
     **/
    public void addChain(Chain c)
    {
        // The id is recorded before the type check and without a duplicate check. getChainIds may
        // therefore list an id twice, or list one for a chain that went into none of the lists.
        this.chainIds.add(c.chainId);

        if (c instanceof NucleicChain)
        {
            NucleicChain r = (NucleicChain) c;
            this.nucleicChains.add(r);
            // The owner is reassigned only when it differs from this structure.
            if (r.getOwner() != this)
            {
                r.setOwner(this);
            }

            //Merge Headers
            // The structure's header entries are put into the chain's header; the structure's own
            // header is left unchanged.
            r.header.put(this.header);
        } else if (c instanceof ProteinChain)
        {
            ProteinChain r = (ProteinChain) c;
            this.proteinChains.add(r);

            if (r.getOwner() != this)
            {
                r.setOwner(this);
            }

            //Merge Headers
            r.header.put(this.header);
        } else if (c instanceof LigandsChain)
        {
            LigandsChain r = (LigandsChain) c;
            this.ligandsChains.add(r);

            if (r.getOwner() != this)
            {
                r.setOwner(this);
            }

            //Merge Headers
            r.header.put(this.header);
        }
    }

    //Getters
    public ArrayList<ProteinChain> getProteinChains()
    {
        // Returns the live list. Adding to it directly bypasses addChain, so owner, header and
        // chain ids are not updated.
        return proteinChains;
    }

    /**
     * Get the NucleicChains.
     * <p/>
     * @return a List of NucleicChains.
     **/
    public ArrayList<NucleicChain> getNucleicChains()
    {
        return nucleicChains;
    }

    /**
     * Get the LigandsChains.
     * <p/>
     * @return a List of LigandsChains.
     **/
    public ArrayList<LigandsChain> getLigandsChains()
    {
        return ligandsChains;
    }

    /**
     * Get the Protein's chains as an array.
     * <p/>
     * @return the Protein's chains as an array.
     **/
    public ProteinChain[] getProteinChainsArray()
    {
        return this.proteinChains.toArray(new ProteinChain[this.proteinChains.size()]);
    }

    /**
     * Get the Protein's NucleicChains as an array.
     * <p/>
     * @return the Protein's NucleicChains as an array.
     **/
    public NucleicChain[] getNucleicChainsArray()
    {
        return this.nucleicChains.toArray(new NucleicChain[this.nucleicChains.size()]);
    }

    /**
     * Get the Protein's LigandsChains as an array.
     * <p/>
     * @return the Protein's LigandsChains as an array.
     **/
    public LigandsChain[] getLigandsChainsArray()
    {
        return this.ligandsChains.toArray(new LigandsChain[this.ligandsChains.size()]);
    }

    /**
     * Get the Protein's Protein, NucleicChain and LigandsChains as an array.
     * <p/>
     * @return the Protein's Chains as an array.
     **/
    public Chain[] getChainsArray()
    {
        // The array order is protein, nucleic, then ligand chains, which differs from the order
        // used by getResidues.
        Chain[] result = new Chain[this.nucleicChains.size() + this.proteinChains.size() + this.ligandsChains.size()];
        int i = 0;

        for (ProteinChain chain: this.proteinChains)
        {
            result[i] = chain;
            i++;
        }

        for (NucleicChain chain: this.nucleicChains)
        {
            result[i] = chain;
            i++;
        }

        for (LigandsChain chain: this.ligandsChains)
        {
            result[i] = chain;
            i++;
        }

        return result;
    }

    /**
     * Get the Protein's header.
     * <p/>
     * @return the Protein's header.
     **/
    public final Metadata<Keywords> getHeader()
    {
        return header;
    }

    /**
     * Single chain for a given id.
     * <p/>
     * @param c the chain id.
     * @return a chain from Model.
     * @throws ChainNotFoundException if the chain has not been found.
     **/
    public Chain getChain(char c)
    {
        // An underscore stands for the blank chain id, so '_' and ' ' find the same chain.
        if (c == '_')
        {
            c = ' ';
        }
        // The search order is protein, nucleic, then ligand chains. If ids repeat, the first match
        // wins.
        for (ProteinChain proteinChain : proteinChains)
        {
            if (proteinChain.chainId == c)
            {
                return proteinChain;
            }
        }

        for (NucleicChain nucleicChain : nucleicChains)
        {
            if (nucleicChain.chainId == c)
            {
                return nucleicChain;
            }
        }

        for (LigandsChain ligandsChain : ligandsChains)
        {
            if (ligandsChain.chainId == c)
            {
                return ligandsChain;
            }
        }

        logger.warning("Chain not found: " + c + "\n\t Returning null");
        // A missing id always throws; this method does not return null.
        throw new ChainNotFoundException("Cannot locate a chain " + c, c, this);
    }

    /**
     * Checks if Model has a chain with the given id.
     * <p/>
     * @param c the chain id.
     * @return if Model has given.
     **/
    public boolean hasChain(char c)
    {
        if (c == '_')
        {
            c = ' ';
        }

        for (ProteinChain proteinChain : proteinChains)
        {
            if (proteinChain.chainId == c)
            {
                return true;
            }
        }

        for (NucleicChain nucleicChain : nucleicChains)
        {
            if (nucleicChain.chainId == c)
            {
                return true;
            }
        }

        for (LigandsChain ligandsChain : ligandsChains)
        {
            if (ligandsChain.chainId == c)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the disulfide bond partner of a residue.
     * <p/>
     * @param r a cysteine.
     * @return the bonded cysteine, or null if there is none.
     **/
    public AAResidue getDisulfidePartner(AAResidue r)
    {
        if (disulfideBonds.containsKey(r))
        {
            return disulfideBonds.get(r);
        }
        return null;
    }

    /**
     * Set a disulfide bond.
     * <p/>
     * @param one one cysteine.
     * @param two second cysteine.
     **/
    public void setDisulfideBond(AAResidue one, AAResidue two)
    {
        Monomer mono = Monomer.get("CYS");
        // The match is by reference: both residueType fields must be the very object
        // Monomer.get("CYS") returns. If either residue fails, no bond is stored.
        if (one.residueType == mono && two.residueType == mono)
        {
            // Both directions are stored, so getDisulfidePartner finds the bond from either
            // cysteine.
            disulfideBonds.put(one, two);
            disulfideBonds.put(two, one);
        }
    }

    /**
     * Get the Protein's residues which are NResidues and AAResidues.
     * <p/>
     * @return the Protein's residues which are NResidues and AAResidues inside a
     * List.
     **/
    public List<Residue> getResidues()
    {
        // The order is nucleic chains, protein chains, ligand chains, then free ligands. Within
        // each chain, its ligands come before its residues.
        LinkedList<Residue> allResidues = new LinkedList<Residue>();

        for (NucleicChain chain : nucleicChains)
        {
            allResidues.addAll(chain.getLigands());
            allResidues.addAll(chain.getResidues());
        }

        for (ProteinChain chain : proteinChains)
        {
            allResidues.addAll(chain.getLigands());
            allResidues.addAll(chain.getResidues());
        }

        for (LigandsChain chain : ligandsChains)
        {
            allResidues.addAll(chain.getLigands());
        }

        allResidues.addAll(ligands);
        return allResidues;
    }

    /**
     * Get the Protein's Residues as an array.
     * <p/>
     * @return the Protein's Residues as an array.
     **/
    public Residue[] getResiduesArray()
    {
        List<Residue> residues = this.getResidues();
        return residues.toArray(new Residue[residues.size()]);
    }

    /**
     * Get the Protein's AAResidues.
     * <p/>
     * @return the Protein's AAResidues inside a List.
     **/
    public ArrayList<AAResidue> getAAResidues()
    {
        ArrayList<AAResidue> allAAResidues = new ArrayList<AAResidue>();
        for (ProteinChain chain : proteinChains)
        {
            for (AAResidue aa : chain.getResidues())
            {
                allAAResidues.add(aa);
            }

        }
        return allAAResidues;
    }

    /**
     * Get the Protein's AAResidues as an array.
     * <p/>
     * @return the Protein's AA as an array.
     **/
    public AAResidue[] getAAResiduesArray()
    {
        ArrayList<AAResidue> aas = this.getAAResidues();
        return aas.toArray(new AAResidue[aas.size()]);
    }

    /**
     * Get the Protein's Alpha Carbon AAResidues.
     * <p/>
     * @return the Protein's Alpha Carbon AAResidues inside a List.
     **/
    public ArrayList<AAResidue> getCaResidues()
    {
        ArrayList<AAResidue> allCaResidues = new ArrayList<AAResidue>();
        for (ProteinChain chain : proteinChains)
        {
            for (AAResidue caResidue: chain.getCaResiduesArray())
            {
                allCaResidues.add(caResidue);
            }
        }
        return allCaResidues;
    }

    /**
     * Get the Protein's Alpha Carbon AAResidues as an array.
     * <p/>
     * @return the Protein's Alpha Carbon AAs as an array.
     **/
    public AAResidue[] getCaResiduesArray()
    {
        ArrayList<AAResidue> aas = this.getCaResidues();
        return aas.toArray(new AAResidue[aas.size()]);
    }

    /**
     * Get the Protein's NResidues.
     * <p/>
     * @return the Protein's NResidues inside a List.
     **/
    public ArrayList<NResidue> getNResidues()
    {
        ArrayList<NResidue> allNResidues = new ArrayList<NResidue>();
        for (NucleicChain chain : nucleicChains)
        {
            for (NResidue n : chain.getResidues())
            {
                allNResidues.add(n);
            }

        }
        return allNResidues;
    }

    /**
     * Get the Protein's NResidues as an array.
     * <p/>
     * @return the Protein's NResidues as an array.
     **/
    public NResidue[] getNResiduesArray()
    {
        ArrayList<NResidue> nr = this.getNResidues();
        return nr.toArray(new NResidue[nr.size()]);
    }

    /**
     * Add a ligand to the Protein's Ligands.
     * <p/>
     * param ligand the Ligand.
     **/
    public void addLigand(Ligand ligand)
    {
        ligands.add(ligand);
    }

    /**
     * Remove a ligand from the Protein's Ligands.
     * <p/>
     * param ligand the Ligand.
     **/
    public void removeLigand(Ligand ligand)
    {
        ligands.remove(ligand);
    }

    /**
     * Get the Protein's ligands.
     * <p/>
     * @return the Protein's Ligands.
     **/
    public ArrayList<Ligand> getLigands()
    {
        // Returns the live list; changes to it change this structure's free ligands.
        return ligands;
    }

    /**
     * Get all ligands in the Protein.
     * <p/>
     * @return All the ligands which belong to the Protein, those floating around
     * and in chains..
     **/
    public ArrayList<Ligand> getAllLigands()
    {
        ArrayList<Ligand> result = new ArrayList<Ligand>();

        for (NucleicChain chain : nucleicChains)
        {
            result.addAll(chain.getLigands());
        }

        for (ProteinChain chain : proteinChains)
        {
            result.addAll(chain.getLigands());
        }

        for (LigandsChain chain : ligandsChains)
        {
            result.addAll(chain.getResidues());
        }

        result.addAll(ligands);

        return result;
    }

    /**
     * Get all PdbAtoms for this Protein.
     * <p/>
     * @return a List of PdbAtoms.
     **/
    public ArrayList<PdbAtom> getAtoms()
    {
        ArrayList<PdbAtom> allAtoms = new ArrayList<PdbAtom>();

        for (ProteinChain chain : proteinChains)
        {
            for (AAResidue r : chain.getResidues())
            {
                allAtoms.addAll(r.getAtoms());
            }
            for (Ligand l : chain.getLigands())
            {
                allAtoms.addAll(l.getAtoms());
            }
        }

        for (NucleicChain chain : nucleicChains)
        {
            for (NResidue r : chain.getResidues())
            {
                allAtoms.addAll(r.getAtoms());
            }
            for (Ligand l : chain.getLigands())
            {
                allAtoms.addAll(l.getAtoms());
            }
        }

        for (LigandsChain chain : ligandsChains)
        {
            for (Ligand lig : chain.getLigands())
            {
                allAtoms.addAll(lig.getAtoms());
            }
        }

        // Free ligands added through addLigand come last.
        for (Ligand l : ligands)
        {
            allAtoms.addAll(l.getAtoms());
        }
        return allAtoms;
    }

    public PdbAtom[] getAtomsArray()
    {
        ArrayList<PdbAtom> atoms = this.getAtoms();
        return atoms.toArray(new PdbAtom[atoms.size()]);
    }

    /**
     * Get Alpha Carbon (CA) PdbAtoms for this Protein.
     * <p/>
     * @return a List of PdbAtoms.
     **/
    public ArrayList<PdbAtom> getCaAtoms()
    {
        ArrayList<PdbAtom> caAtoms = new ArrayList<PdbAtom>();
        for (ProteinChain chain : proteinChains)
        {
            for (PdbAtom atom : chain.getCaAtoms())
            {
                caAtoms.add(atom);
            }
        }
        return caAtoms;
    }

    /**
     * Get Alpha Carbon (CA) PdbAtoms for this Protein as an Array.
     * <p/>
     * @return an Array of PdbAtoms.
     **/
    public PdbAtom[] getCaAtomsArray()
    {
        ArrayList<PdbAtom> caAtoms = this.getCaAtoms();
        return caAtoms.toArray(new PdbAtom[caAtoms.size()]);
    }

    /**
     * Get all residues of this Protein of the given residue type.
     * <p/>
     * @return a List of Residues.
     **/
    public LinkedList<Residue> findResidues(Monomer tag)
    {
        LinkedList<Residue> residuesList = new LinkedList<Residue>();

        for (ProteinChain chain : proteinChains)
        {
            for (Residue r : chain.findResidues(tag))
            {
                residuesList.add(r);
            }
        }

        for (NucleicChain chain : nucleicChains)
        {
            for (Residue r : chain.findResidues(tag))
            {
                residuesList.add(r);
            }
        }

        for (LigandsChain chain : ligandsChains)
        {
            for (Ligand l : chain.getLigands())
            {
                if (l.residueType == tag)
                {
                    residuesList.add(l);
                }
            }
        }

        for (Ligand l : ligands)
        {
            if (l.residueType == tag)
            {
                residuesList.add(l);
            }
        }

        return residuesList;
    }

    /**
     * Get all residues of this Protein given a residue name (GLY, ALA, OXI,
     * A, G, ...).
     * <p/>
     * @return a List of Residues.
     **/
    public LinkedList<Residue> findResidues(String residueName)
    {
        LinkedList<Residue> residuesList = new LinkedList<Residue>();

        for (ProteinChain chain : proteinChains)
        {
            for (Residue r : chain.findResidues(residueName))
            {
                residuesList.add(r);
            }

            for (Ligand l : chain.getLigands())
            {
                // Names match exactly and case-sensitively through String.equals.
                if (l.residueName.equals(residueName))
                {
                    residuesList.add(l);
                }
            }
        }
        for (NucleicChain chain : nucleicChains)
        {
            for (Residue r : chain.findResidues(residueName))
            {
                residuesList.add(r);
            }

            for (Ligand l : chain.getLigands())
            {
                if (l.residueName.equals(residueName))
                {
                    residuesList.add(l);
                }
            }
        }

        for (LigandsChain chain : ligandsChains)
        {
            for (Ligand l : chain.getLigands())
            {
                if (l.residueName.equals(residueName))
                {
                    residuesList.add(l);
                }
            }
        }

        for (Ligand l : ligands)
        {
            if (l.residueName.equals(residueName))
            {
                residuesList.add(l);
            }
        }

        return residuesList;
    }

    /**
     * Count the total number of chains, including protein, nucleic and ligands
     * chains.
     * <p/>
     * @return the total number of chains.
     **/
    public int countChains()
    {
        return proteinChains.size()
               + nucleicChains.size()
               + ligandsChains.size();
    }

    //Fields
    /**
     * The model id.
     * <p/>
     **/
    public int modelId;

    /**
     * The PDB code.
     * <p/>
     **/
    public String code = "";

    /**
     * The Protein's header.
     * <p/>
     **/
    public final Metadata<Keywords> header;

    /**
     * The chain identifiers.
     * <p/>
     **/
    private final ArrayList<Character> chainIds = new ArrayList<Character>();
    /**
     * Changing this value makes files written with the current value unreadable by
     * deserializeStructure.
     */
    private static final long serialVersionUID = 6L;
    private final ArrayList<NucleicChain> nucleicChains = new ArrayList<NucleicChain>();
    private final ArrayList<ProteinChain> proteinChains = new ArrayList<ProteinChain>();
    private final ArrayList<Ligand> ligands = new ArrayList<Ligand>();
    private final ArrayList<LigandsChain> ligandsChains = new ArrayList<LigandsChain>();

    /**
     * The disulfide bonds in the protein
     * <p/>
     */
    private HashMap<AAResidue, AAResidue> disulfideBonds = new HashMap<AAResidue, AAResidue>();

    private String cachedCode;

    /**
     * Compare with another Protein by code.
     * <p/>
     **/
    public int compareTo(Structure protein)
    {
        if (this.code == "")
        {
            return -1;
        } 
               
        return this.code.compareTo(protein.code);
        
    }

    @Override
    public boolean equals(Object o)
    {
        // Only the code and the chain count are compared. Two structures with the same code and
        // number of chains are equal even if their residues differ.
        if (o instanceof Structure)
        {
            Structure protein = (Structure) o;
            if (!code.equals(protein.code))
            {
                return false;
            }
            if (countChains() != protein.countChains())
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Cache the given Structure's code.
     * <p/>
     **/
    final String cacheCode()
    {
        if (this.code != "")
        {
            this.cachedCode = this.code;
        }
        return this.cachedCode;
    }

    /**
     * Read a serialized Structure from a file.
     */
    public static Structure deserializeStructure(String path)
    {
        // Stays null when the file cannot be opened, holds a class the filter rejects, or does not
        // contain a Structure; such failures are only logged.
        Structure structure = null;
        try
        {
            final File file = new File(path);
            final ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))
            {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    // Every class descriptor in the stream passes this check before it is loaded.
                    // A rejected name aborts the read with InvalidClassException, which the catch
                    // below turns into a null result.
                    if (!isStructureContentType(desc.getName()))
                    {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in serialized Structure");
                    }
                    return super.resolveClass(desc);
                }
            };

            structure = (Structure) ois.readObject();
            ois.close();
        } catch (Exception e)
        {
            logger.severe("Cannot read serialized Protein.\n");
            e.printStackTrace();
        }
        return structure;
    }

    /**
     * Check whether a class name may occur in a serialized Structure.
     */
    private static boolean isStructureContentType(String name)
    {
        // Accepts primitives, arrays of accepted types, anything under jbcl., and classes directly
        // in java.lang or java.util. Array descriptor names are unwrapped first: "[[D" loses both
        // brackets and leaves the one-letter primitive code "D", which passes.
        // "[Ljbcl.data.types.Vector3D;" becomes "jbcl.data.types.Vector3D".
        String n = name;
        while (n.startsWith("["))
        {
            n = n.substring(1);
        }
        if (n.length() == 1)
        {
            return true;
        }
        if (n.startsWith("L") && n.endsWith(";"))
        {
            n = n.substring(1, n.length() - 1);
        }
        if (n.startsWith("jbcl."))
        {
            return true;
        }
        int dot = n.lastIndexOf('.');
        String pkg = dot < 0 ? "" : n.substring(0, dot);
        // The package must match exactly. java.util.concurrent.ConcurrentHashMap gives
        // "java.util.concurrent" and is rejected, and a name with no dot gives no package and is
        // rejected.
        return pkg.equals("java.lang") || pkg.equals("java.util");
    }

    /**
     * Serialize a Structure to disk.
     */
    public static void serializeStructure(Structure value, String path)
    {
        // Errors are logged and not rethrown, so callers cannot tell whether the file was written.
        try
        {
            final ObjectOutput out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(value);
            out.close();
        } catch (Exception e)
        {
            logger.severe("Cannot do serialization for a Protein object.\n");
            e.printStackTrace();
        }
    }

    /**
     * Static logger
     */
    private static final Logger logger = JBCLLogger.getLogger();

}// Structure
