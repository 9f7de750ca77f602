/*
 * Computes per-residue backbone and side-chain geometry of protein structures and prints the
 * columns that command-line flags ask for. main parses the options, reads the structures, then
 * selects, scales and renumbers them as requested. For each structure it runs
 * calculateLocalStructure over every protein chain. That method fills one StructureRecord per
 * residue with torsions, chi angles with the closest ideal rotamer, and CA-trace distances and
 * angles. Each output flag then walks the same record list and prints one line per residue,
 * multiplying angles by a shared factor when degrees are requested. Distance maps, the gyration
 * radius and a CA check are computed directly from the structures instead.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Logger;

import jbcl.calc.rotamers.IdealRotamers;
import jbcl.calc.structural.ChiAngle;
import jbcl.calc.structural.Distance;
import jbcl.calc.structural.GyrationRadiusSquare;
import jbcl.calc.structural.MinDistance;
import jbcl.calc.structural.PhiAngle;
import jbcl.calc.structural.PlanarAngle;
import jbcl.calc.structural.PsiAngle;
import jbcl.calc.structural.TorsionalAngle;
import jbcl.calc.structural.transformations.ScalingTransformation;
import jbcl.calc.structural.transformations.Transformation;
import jbcl.data.dict.Dictionary;
import jbcl.data.dict.Monomer;
import jbcl.data.types.AAResidue;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Residue;
import jbcl.data.types.Structure;
import jbcl.util.CommandLineOption;
import jbcl.util.JBCLApplication;
import jbcl.util.JBCLLogger;
import jbcl.util.exceptions.AtomNotFoundException;

/**
 * Command-line entry point. The option table, prologue text and examples are static fields, so
 * they are initialised before main hands them to the base application and parses the arguments
 * against them.
 */
public class StrCalc extends JBCLApplication {

    /**
     * Holds every value computed for one residue. Numeric fields that are never set keep Java's
     * default 0.0, chi stays null and rotamer stays empty. The printers output those defaults as
     * they are.
     */
    public static class StructureRecord
    {
        /**
         * Identity columns printed at the start of every output line: type, number, insertion code
         * and chain label.
         */
        public Monomer residueType;
        public int residueId;
        public char iCode;
        public char chainId;

        /**
         * Backbone torsions in radians. The first residue's phi and the last residue's psi hold 2π
         * as an end marker, and a middle residue whose atoms are missing keeps 0.0.
         */
        public double phi;
        public double psi;
        /**
         * Torsion over CA(i-1), C(i-1), N(i), CA(i), so record 0 never gets one and keeps 0.0.
         */
        public double omega;
        /**
         * One side-chain torsion per ChiAngle returned by ChiAngle.create. It stays null for GLY,
         * ALA and any residue lacking one of its dictionary atoms, and the printers handle lengths
         * 1 to 4.
         */
        public double[] chi;
        /**
         * CA(i) to CA(i+1) distance. In a chain with n CA atoms, records 0 to n-2 get it, so the
         * last record keeps 0.0.
         */
        public double r12;
        public double r13;
        /**
         * Signed CA(i) to CA(i+3) distance: positive when the CA torsion over atoms i..i+3 is
         * positive, negative otherwise.
         */
        public double r14;
        public double r15;
        /**
         * Planar angle at CA(i+1) between CA(i) and CA(i+2), in radians.
         */
        public double a13;
        /**
         * CA torsion over CA(i-1), CA(i), CA(i+1), CA(i+2), stored at the record of the second
         * atom. With 5 CA atoms, only records 1 and 2 get a value.
         */
        public double t14;
        /**
         * Name of the closest ideal rotamer. It stays empty whenever chi is not computed, and the
         * -rotamers printer uses that to skip the residue.
         */
        public String rotamer="";

        /**
         * Copies identity only; all geometry is filled in later by calculateLocalStructure.
         */
        public StructureRecord(AAResidue residue)
        {
            this.residueId = residue.residueId;
            this.residueType = residue.residueType;
            this.iCode = residue.insCode;
            // A residue with no owning chain gets '_' as its chain label, so the %c column is
            // still printed.
            if(residue.getOwner()==null)
                this.chainId='_';
            else
                this.chainId = residue.getOwner().chainId;
        }
    }


    /**
     * Single-chain form. It delegates to the appending overload with a fresh list, so the result
     * holds exactly this chain's records.
     */
    public static ArrayList<StructureRecord> calculateLocalStructure(ProteinChain chain)
    {
        ArrayList<StructureRecord> recordList = new ArrayList<StructureRecord>();
        calculateLocalStructure(recordList, chain);
        return recordList;
    }


    /*
     * Calculates torsional angles and distances between consecutive CA atoms. Resulting values
     * are stored into an array of StructureRecord.
     */
    public static void calculateLocalStructure(ArrayList<StructureRecord> allRecords,
            ProteinChain chain)
    {
        // Records of this chain are indexed from 0 here and appended to allRecords at the end.
        ArrayList<StructureRecord> recordList = new ArrayList<StructureRecord>();
        // One record per residue in chain order. Every later step addresses records by the same
        // index i it uses for r[i], which relies on getResidues and getResiduesArray giving
        // residues in the same order.
        for (AAResidue r : chain.getResidues())
            recordList.add(new StructureRecord(r));

        AAResidue[] r = chain.getResiduesArray();


        /*==========================================================
         *   Setting ends of chains' phi and psi angles
         *
         *   These values are set to be :
         *   Phi=2*PI  -for the first residue
         *   Psi=2*PI  -for the last residue
         *==========================================================*/

        // =======  The first residue
        try{
            // Any exception here is swallowed, for example a one-residue chain where r[1] does not
            // exist, or a missing atom. Because psi is evaluated first, a failure leaves phi at
            // 0.0 rather than 2π.
            PsiAngle psi = new PsiAngle(r[0], r[1]);
            recordList.get(0).psi = psi.evaluate();
            recordList.get(0).phi = 2*Math.PI;
        }catch(Exception e){}

        // ======  The last residue
        try{
            // For a two-residue chain, this block and the one above fill both records. For an
            // empty chain, r.length-2 is negative and the exception is swallowed.
            PhiAngle phi = new PhiAngle(r[r.length-2], r[r.length-1]);
            recordList.get(r.length-1).phi = phi.evaluate();
            recordList.get(r.length-1).psi = 2*Math.PI;
        }catch(Exception e){}


        /*==========================================================
         *   Calculating side-chain Chi angles
         *==========================================================*/

        for(int i=0;i<r.length;i++)
        {
            StructureRecord record = recordList.get(i);

            // GLY and ALA residues have no chi angles
            if(   r[i].residueType==Monomer.get("GLY")
               || r[i].residueType==Monomer.get("ALA") )
                continue;

            // ======  Checking, whether all atoms of the current residue are defined ======
            /*
             *   This rather clumsy piece of code is to detect  when some PDB file
             *  lack some side chain atoms, which prevent usage of automated method
             *  of calculating Chi angles.
             */
            Dictionary atmdict = new Dictionary(Dictionary.Dictionaries.AminoAcidAtoms);
            // if every atom of the dictionary entry is given in the PDB...
            String[] names = atmdict.findStringsArray(r[i].residueName);
            // Counts the dictionary atoms present in the residue. Each name is padded to the
            // four-character PDB form, so "CB" becomes " CB " and "N" becomes " N  ".
            int given = 0;
            for(String name : names)
                if(r[i].hasAtom(String.format(" %-3s", name))) given++;
            // The given>0 test also rejects an empty names array, where 0 == names.length would
            // otherwise pass.
            if(given>0 && given==names.length)
            {
                // Only reached when the residue holds every atom of its dictionary entry. A
                // residue that lacks one is skipped; extra atoms (OXT, hydrogens) do not matter.
                ChiAngle[] chi = ChiAngle.create(r[i]);
                // One slot per chi torsion defined for this residue type. The rotamer lookup then
                // matches these radian values against the ideal rotamers of the same type.
                record.chi = new double[chi.length];
                for(int j=0;j<chi.length;j++)
                    record.chi[j] = chi[j].evaluate();

                record.rotamer = IdealRotamers.findClosestRotamer(r[i].residueType, record.chi).getName();
            }
        }


        /*==========================================================
         *   calculating main-chain phi and psi
         *==========================================================*/
        for(int i=1;i<r.length-1;i++)
        {
            // Only residues with a neighbour on both sides are handled here; the chain ends were
            // set above.
            StructureRecord record = recordList.get(i);

            // omitting incompletely defined amino acids
            try{ record.phi = 	new PhiAngle(r[i-1], r[i]).evaluate(); }
            catch(AtomNotFoundException e){}
            // Only AtomNotFoundException is caught. A failed phi leaves 0.0 and psi is still
            // tried; any other exception leaves the method.
            try{ record.psi = 	new PsiAngle(r[i], r[i+1]).evaluate();  }
            catch(AtomNotFoundException e) {}

            PdbAtom ca1 = r[i-1].getCa();
            // hasAtom guards each lookup, so a missing C or N becomes null instead of triggering a
            // findAtom call. Omega then stays 0.0 when any of the four atoms is absent.
            PdbAtom c1 = r[i-1].hasAtom(" C  ") ? r[i-1].findAtom(" C  ") : null;
            PdbAtom n2 = r[i].hasAtom(" N  ") ? r[i].findAtom(" N  ") : null;
            PdbAtom ca2 = r[i].getCa();

            if(ca1!=null && ca2!=null && c1!=null && n2!=null)
                record.omega = TorsionalAngle.calculateValue(ca1, c1, n2, ca2);
        }

        // calculating end's omega angle
        try
        {
            // The loop above stops before the last residue, so its omega is computed here. For a
            // chain shorter than two residues, r[i-1] fails and the whole block is skipped.
            int i = r.length-1;
            PdbAtom ca1 = r[i-1].getCa();
            PdbAtom c1 = r[i-1].findAtom(" C  ");
            PdbAtom n2 = r[i].findAtom(" N  ");
            PdbAtom ca2 = r[i].getCa();

            // Missing atoms are only logged. The calculation still runs, and any exception it
            // raises is swallowed by the catch below, leaving omega at 0.0.
            if(ca1==null || ca2==null || c1==null || n2==null)
                logger.info("Cannot find backbone atom(s) for a residue: "+r[i].toString());

            recordList.get(r.length-1).omega = TorsionalAngle.calculateValue(ca1, c1, n2, ca2);
        }catch(Exception e) {}


        /*===================================================================
         *                     Calculating local distances and angles
         *===================================================================*/

        PdbAtom[] ca = chain.getCaAtomsArray();


        // Each CA loop writes to the record of the first atom in its window, so record indices
        // follow CA positions; they line up with residues when every residue supplies one CA atom.
        // For example, with 5 CA atoms r12 fills records 0-3, r13 and a13 fill records 0-2, r14
        // fills records 0-1 and r15 fills record 0.
        for(int i=1;i<ca.length;i++)
            recordList.get(i-1).r12 = ca[i-1].distance( ca[i] );

        for(int i=2;i<ca.length;i++)
        {
            recordList.get(i-2).r13 = ca[i-2].distance(ca[i]);
            recordList.get(i-2).a13 = PlanarAngle.calculateValue(ca[i-2], ca[i-1], ca[i]);
        }

        for(int i=3;i<ca.length;i++)
        {
            // The t14 of window ca[i-3..i] goes to record i-2, while the r14 of the same window
            // goes to record i-3. So the sign of record k's r14 comes from record k+1's t14. For
            // example, t14 = 0.8 rad gives r14 = +d, while -1.2 rad or exactly 0 gives -d.
            recordList.get(i-2).t14 = TorsionalAngle.calculateValue(ca[i-3],ca[i-2],ca[i-1],ca[i]);

            // storing -distance(i,i+3) if calculated torsional angle is not positive
            if( recordList.get(i-2).t14>0 )
                recordList.get(i-3).r14 = ca[i-3].distance(ca[i]);
            else
                recordList.get(i-3).r14 = -ca[i-3].distance(ca[i]);
        }

        for(int i=4;i<ca.length;i++)
            recordList.get(i-4).r15 = ca[i-4].distance(ca[i]);
        // This chain's records are appended only here, so allRecords gains nothing if an earlier
        // step throws out of the method.
        allRecords.addAll(recordList);
    }


    /*===================================================
     *
     *   main program
     *
     *===================================================*/
    public static void main(String[] args)
    {

        // Prologue and examples are registered before initJBCLApplication parses args against
        // commandLineOptions. A false return ends main before any structure is read.
        setPrologue(description);
        setExamples(usageExamples);

        if(!initJBCLApplication(commandLineOptions, args))
            return;

        // Angles are stored in radians. -deg multiplies printed angles by 180/π and shortens the
        // format, so 1.0472 prints as 1.0472 in radians or 60.00 in degrees. Distances are never
        // scaled.
        double scaleFactor = 1.0;
        String formatFloat = "%7.4f";
        if(cmd.hasFlag("-deg"))
        {
            scaleFactor = 180/Math.PI;
            formatFloat = "%7.2f";
        }

        // Selection runs once, before scaling, renumbering and the summary.
        Structure[] structures = Strc.readStructures(cmd);
        Strc.selectFragment(structures, cmd);

        /*=============================================
         *  Scaling input structure
         *=============================================*/
        if(cmd.hasFlag("-scale"))
        {
            // Scaling transforms each structure's atoms before any geometry is computed, so every
            // distance printed later reflects the scaled coordinates.
            Transformation scale =
                new ScalingTransformation(cmd.getDoubleValue("-scale"));
            for(Structure protein : structures)
                scale.transform(protein.getAtomsArray());
        }


        // Renumbering runs before the summary and all per-residue output.
        if(cmd.hasFlag("-renumber"))
            Strc.renumberProteins(structures);

        if(cmd.hasFlag("-summary"))
            Strc.printProteinSummary(structures);

        // Only IOException is handled, which includes failing to open a -ca_dist_map or
        // -min_dist_map output file. It logs one message and ends main; output already printed
        // stays.
        try
        {

            // ****************************************************
            //   radious of gyration
            // ****************************************************
            if(cmd.hasFlag("-s2"))
            {
                // Models are numbered from 0 in input order.
                int i=0;
                for(Structure protein : structures)
                {
                    System.out.println("Model "+i+" "+
                            GyrationRadiusSquare.calculateValue(protein.getAtomsArray()));
                    i++;
                }
            }



            // *****************************************************
            //   Calculating dihedral angles
            // *****************************************************
            for(Structure s : structures)
            {
                // === make a full list of structural information for all chains
                //     in a structure
                ProteinChain[] chains = s.getProteinChainsArray();
                // Every chain is appended to the same list, so output runs over all chains in
                // order; a structure with no protein chains gives an empty list.
                ArrayList<StructureRecord> records = new ArrayList<StructureRecord>();
                for(int i=0;i<chains.length;i++)
                {
                    calculateLocalStructure(records, chains[i]);
                }


                // ***********************************************
                //   printing r12, r13, r14 dist. and angles
                // ***********************************************
                if(cmd.hasFlag("-r12"))
                {
                    // Each per-residue printer walks the same record list and writes chain,
                    // residue type, residue id and insertion code before its values, one line per
                    // record.
                    for(StructureRecord record : records)
                    {
                        // These printf calls pass no Locale, so their decimal separator follows
                        // the default locale, unlike the later calls that pass Locale.ENGLISH.
                        System.out.printf("%c %s %4d %c %6.3f\n",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode, record.r12);
                    }
                }

                if(cmd.hasFlag("-r13"))
                {
                    for(StructureRecord record : records)
                    {
                        System.out.printf("%c %s %4d %c %6.3f\n",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode, record.r13);
                    }
                }

                if(cmd.hasFlag("-r14"))
                {
                    for(StructureRecord record : records)
                    {
                        // -r14 prints the magnitude, dropping the sign that r14 carries; -r14* and
                        // its alias -r14x below print the signed value.
                        System.out.printf("%c %s %4d %c %6.3f\n",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode, Math.abs(record.r14));
                    }
                }
                if(cmd.hasFlag("-r14*") || cmd.hasFlag("-r14x"))
                {
                    for(StructureRecord record : records)
                    {
                        System.out.printf("%c %s %4d %c %6.3f\n",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode, record.r14);
                    }
                }

                if(cmd.hasFlag("-r15"))
                {
                    for(StructureRecord record : records)
                    {
                        System.out.printf("%c %s %4d %c %6.3f\n",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode, record.r15);
                    }
                }

                if(cmd.hasFlag("-a13"))
                {
                    for(StructureRecord record : records)
                    {
                        // Angles are multiplied by scaleFactor and printed with formatFloat, so
                        // -deg changes both the unit and the precision.
                        System.out.printf("%c %s %4d %c "+formatFloat+"\n",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode, record.a13*scaleFactor);
                    }
                }

                if(cmd.hasFlag("-t14"))
                {
                    for(StructureRecord record : records)
                    {
                        System.out.printf("%c %s %4d %c "+formatFloat+"\n",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode, record.t14*scaleFactor);
                    }
                }

                if(cmd.hasFlag("-omega"))
                {
                    for(StructureRecord record : records)
                    {
                        System.out.printf("%c %s %4d %c "+formatFloat+"\n",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode, record.omega*scaleFactor);
                    }
                }

                if(cmd.hasFlag("-chi"))
                {
                    for(StructureRecord record : records)
                    {
                        // Residues without chi, such as GLY, ALA or incomplete residues, produce
                        // no line. Each branch prints all chi values on one line, and any length
                        // outside 1 to 4 prints nothing.
                        if(record.chi!=null)
                        {
                            if(record.chi.length==1)
                                System.out.printf(Locale.ENGLISH, "%c %s %4d %c "+formatFloat+"\n",
                                        record.chainId, record.residueType.toString(),
                                        record.residueId, record.iCode,
                                        record.chi[0]*scaleFactor);
                            if(record.chi.length==2)
                                System.out.printf(Locale.ENGLISH, "%c %s %4d %c "+formatFloat+" "+formatFloat+"\n",
                                        record.chainId, record.residueType.toString(),
                                        record.residueId, record.iCode,
                                        record.chi[0]*scaleFactor, record.chi[1]*scaleFactor);
                            if(record.chi.length==3)
                                System.out.printf(Locale.ENGLISH, "%c %s %4d %c "+formatFloat+" "+formatFloat+" "+formatFloat+"\n",
                                        record.chainId, record.residueType.toString(),
                                        record.residueId, record.iCode,
                                        record.chi[0]*scaleFactor, record.chi[1]*scaleFactor,
                                        record.chi[2]*scaleFactor);
                            if(record.chi.length==4)
                                System.out.printf(Locale.ENGLISH, "%c %s %4d %c "+formatFloat+" "+formatFloat+" "+formatFloat+" "+formatFloat+"\n",
                                        record.chainId, record.residueType.toString(),
                                        record.residueId, record.iCode,
                                        record.chi[0]*scaleFactor, record.chi[1]*scaleFactor,
                                        record.chi[2]*scaleFactor, record.chi[3]*scaleFactor);
                        }
                    }
                }

                if(cmd.hasFlag("-rotamers"))
                {
                    for(StructureRecord record : records)
                    {
                        // An empty rotamer name marks a residue whose chi angles were not
                        // computed.
                        if(!record.rotamer.equals(""))
                            System.out.printf(Locale.ENGLISH, "%c %s %4d %c %s\n",
                                    record.chainId, record.residueType.toString(),
                                    record.residueId, record.iCode, record.rotamer);
                    }
                }

                if(cmd.hasFlag("-phi_psi"))
                {
                    for(StructureRecord record : records)
                    {
                        // End residues print 2π, or 360.00 with -deg, in place of their missing
                        // terminal angle.
                        System.out.printf(Locale.ENGLISH, "%c %s %4d %c "+formatFloat+" "+formatFloat+"\n",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode,
                                record.phi*scaleFactor, record.psi*scaleFactor);
                    }
                }


                if(cmd.hasFlag("-ca_geometry"))
                {
                    // These values are not multiplied by scaleFactor, so a13 and t14 stay in
                    // radians even with -deg, and r14 is printed signed.
                    System.out.println("# chain res     R12     R13     R14     R15     A13     T14");
                    for(StructureRecord record : records)
                        System.out.printf(Locale.ENGLISH, "%c %s %4d %c %7.3f %7.3f %7.3f %7.3f %7.3f %7.3f\n",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode, record.r12, record.r13,
                                record.r14, record.r15, record.a13, record.t14);
                }



                if(cmd.hasFlag("-all_torsions"))
                {
                    System.out.println("# chain res    Phi      Psi    Omega  rot  Chi1    Chi2    Chi3    Chi4  ");
                    for(StructureRecord record : records)
                    {
                        // The fixed columns come first and the line is left open; the chi part
                        // below ends it, or a bare newline does when chi is null. The rotamer is
                        // right-aligned in four characters and is blank when empty.
                        System.out.printf(Locale.ENGLISH, "%c %s %4d %c "+formatFloat+" "+formatFloat+" "+formatFloat+" %4s ",
                                record.chainId, record.residueType.toString(),
                                record.residueId, record.iCode,
                                record.phi*scaleFactor, record.psi*scaleFactor,
                                record.omega*scaleFactor, record.rotamer);

                        if(record.chi==null)
                            System.out.println();
                        else
                        {
                            if(record.chi.length==1)
                                System.out.printf(Locale.ENGLISH, formatFloat+"\n", record.chi[0]*scaleFactor);
                            if(record.chi.length==2)
                                System.out.printf(Locale.ENGLISH, ""+formatFloat+" "+formatFloat+"\n",
                                        record.chi[0]*scaleFactor, record.chi[1]*scaleFactor);
                            if(record.chi.length==3)
                                System.out.printf(Locale.ENGLISH, ""+formatFloat+" "+formatFloat+" "+formatFloat+"\n",
                                        record.chi[0]*scaleFactor, record.chi[1]*scaleFactor,
                                        record.chi[2]*scaleFactor);
                            if(record.chi.length==4)
                                System.out.printf(Locale.ENGLISH, ""+formatFloat+" "+formatFloat+" "+formatFloat+" "+formatFloat+"\n",
                                        record.chi[0]*scaleFactor, record.chi[1]*scaleFactor,
                                        record.chi[2]*scaleFactor, record.chi[3]*scaleFactor);
                        }
                    }
                }

            }  // for(Structure s : structures)


            // *****************************************************
            //    misc. options
            // *****************************************************

            if(cmd.hasFlag("-check_ca"))
            {
                // Stays true only if every residue of every protein chain in every structure has a
                // CA atom; each missing one is reported.
                boolean isCorrect = true;
                for(Structure s : structures)
                {
                    for(ProteinChain chain : s.getProteinChains())
                        for(AAResidue r : chain.getResiduesArray())
                        {
                            if(r.getCa()==null)
                            {
                                System.out.println("Cannot find CA atom in a residue "+r.toString());
                                isCorrect = false;
                            }
                        }
                }
                if(isCorrect)
                    System.out.println("PDB file OK.");
            }

            if(cmd.hasFlag("-ca_dist_map"))
            {
                PrintWriter pr_stream;
                // With a value, the map goes to that file; otherwise it goes to standard output
                // with autoflush. Opening the file can throw FileNotFoundException, which the
                // IOException catch below handles.
                if(cmd.hasValue("-ca_dist_map"))
                    pr_stream = new PrintWriter(new FileOutputStream(cmd.getStringValue("-ca_dist_map")));
                else
                    pr_stream = new PrintWriter(System.out, true);

                // Shifts printed sequential indices: the first CA is 0 by default and 1 with
                // -index_from_1. -pdb_indices prints residue ids instead and ignores this shift.
                int firstIndex = 0;
                if(cmd.hasFlag("-index_from_1"))
                    firstIndex = 1;

                for(Structure s : structures)
                {
                    PdbAtom[] ca = s.getCaAtomsArray();
                    // Prints one line per matrix entry: first index, second index, distance. The
                    // CA atoms come from the whole structure, so indices run on across chains.
                    Distance[][] dist = Distance.createMatrix(ca);
                    for(int i=0;i<dist.length;i++)
                        for(int j=0;j<dist[i].length;j++)
                            if(cmd.hasFlag("-pdb_indices"))
                                pr_stream.println(ca[i].getOwner().residueId+" "+ca[j].getOwner().residueId+" "+dist[i][j].evaluate());
                            else
                            pr_stream.println((i+firstIndex)+" "+(j+firstIndex)+" "+dist[i][j].evaluate());
                }
                // Needed in the file case, where println does not flush and lines could otherwise
                // stay buffered.
                pr_stream.flush();
            }


            if(cmd.hasFlag("-min_dist_map"))
            {
                PrintWriter pr_stream;
                if(cmd.hasValue("-min_dist_map"))
                    pr_stream = new PrintWriter(new FileOutputStream(cmd.getStringValue("-min_dist_map")));
                else
                    pr_stream = new PrintWriter(System.out, true);

                int firstIndex = 0;
                if(cmd.hasFlag("-index_from_1"))
                    firstIndex = 1;

                for(Structure s : structures)
                {
                    // Each residue becomes the array of all its atoms, and MinDistance builds one
                    // entry per residue pair from these atom sets. Output then follows the same
                    // index rules as the CA map.
                    Residue[] r = s.getResidues().toArray(new Residue[0]);
                    PdbAtom[][] atoms = new PdbAtom[r.length][];
                    for(int i=0;i<r.length;i++) atoms[i] = r[i].getAtomsArray();
                    MinDistance[][] dist = MinDistance.createMatrix(atoms);
                    for(int i=0;i<dist.length;i++)
                        for(int j=0;j<dist[i].length;j++)
                            if(cmd.hasFlag("-pdb_indices"))
                                pr_stream.println(r[i].residueId+" "+r[j].residueId+" "+dist[i][j].evaluate());
                            else
                            pr_stream.println((i+firstIndex)+" "+(j+firstIndex)+" "+dist[i][j].evaluate());
                }
                // Flushes the file writer as in the CA map; without it the last lines could stay
                // buffered.
                pr_stream.flush();
            }


        }catch(IOException ex){
            logger.severe("Cannot read a file");
            return;
        }
    }



    /**
     * Handed to setPrologue at the start of main.
     */
    private static String description =
        "\n    StrCalc - simple calculations on protein structures\n\n" +
        "The program can calculate various distances and angles. It is also possible\n"+
        "to change protein representation into a reduced model basing on a config file\n"+
        "provided by a user.\n";

    /**
     * Entries are passed to initJBCLApplication in main, and main tests each one by its exact name
     * with cmd.hasFlag, so renaming a flag here means renaming it there too. For -r14*, main also
     * tests -r14x, the extra argument of that entry.
     */
    private static CommandLineOption[] commandLineOptions = new CommandLineOption[]
    {
            new CommandLineOption("-ip", "< file name>", "","an input file in the PDB format"),
            new CommandLineOption("-online", "", "",
                    "download a PDB file from www.rcsb.org rather than reading a file.\n\t\t" +
            "In this case the parameter given to -ip must provide a valid PDB code"),
            new CommandLineOption("-use_res_index", "<values>", "",
                    "uses only a substructure for calculations specified by an index range. Indexes start from 1"),
            new CommandLineOption("-use_res_id", "<values>", "",
                    "uses only selected residues for calculations, numbered exactly\n\t\t" +
            "as PDB-identifiers"),
            new CommandLineOption("-chains", "<string>", "",
                    "chain IDs given as a string, e.g ABC selects three chains: A, B and C"),
            new CommandLineOption("-selection", "<string>", "",
                    "selection string that describes a fragment of a protein e.g A.3:78"),

            new CommandLineOption("-ca_dist_map", "< file name>", "stdout",
                    "calculates a distance map between CA atoms and prints results\n\t\t" +
            "into a file"),
            new CommandLineOption("-min_dist_map", "< file name>", "stdout",
                    "calculates a map with minimum distances between residues\n\t\t" +
            "and prints results into a file"),
            new CommandLineOption("-index_from_1", "< file name>", "stdout",
                    "index residues from 1 while printing a distance map. By default\n\t\t" +
            "the lowest index value is 0."),
            new CommandLineOption("-pdb_indices", "< file name>", "stdout",
                    "index residues following PDB numbers. Note that in PDB a given ID\n\t\t"+
            "may describe more that one residue."),
            new CommandLineOption("-summary", "< file name>", "", "prints a summary about a PDB file."),
            new CommandLineOption("-local_coordinates", "< file name>", "",
                    "prints a PDB file with all atom positions given in a local\n\t\t" +
            "coordination system"),
            new CommandLineOption("-check_ca", "< file name>", "", "checks if every amino acids has a CA atom"),

            new CommandLineOption("-r12", "", "", "calculates all possible r12 distances (between adjecent CA atoms)"),
            new CommandLineOption("-r13", "", "", "calculates all possible r13 distances " +
                    "(between i and [i+3]-th residue\n\t\tfor each possible index 'i')"),
            new CommandLineOption("-r14", "", "",
                    "calculates all possible r14 distances (between adjecent CA atoms)"),
            new CommandLineOption("-r14*", "", "",
                    "calculates all possible r14 chiral distances", "-r14x"),
            new CommandLineOption("-r15", "", "", "calculates all possible r15 distances"),
            new CommandLineOption("-a13", "", "",
                    "calculates planar angles [in radians] for a CA trace\n\t\t" +
            "(for each three" +
            "subsequent CA atoms)"),
            new CommandLineOption("-t14", "", "",
                    "calculates torsional angles [in radians]" +
                    " for a CA trace\n\t\t" +
            "(for each four" +
            "subsequent CA atoms)"),
            new CommandLineOption("-ca_geometry", "", "",
                    "describes local geometry of CA chain:\n\t\t" +
            " R12, R13, R14 and R15 distances,"+
            "A13 and T14 angles"),
            new CommandLineOption("-s2", "", "",
                    "calculates a square value of gyration radius for a protein"),

            new CommandLineOption("-phi_psi", "", "", "calculate Phi,Psi angles"),
            new CommandLineOption("-omega", "", "",
                    "calculate omega torsion angles (between CA - C - N - CA\n\t\t" +
                    "atoms,results given in radians)"),

            new CommandLineOption("-chi", "", "", "calculate sidechain torsion angles Chi"),
            new CommandLineOption("-rotamers", "", "", "shows the closest ideal rotamer for each residue"),

            new CommandLineOption("-all_torsions", "", "",
                    "calculate all torsion angles: Phi, Psi, Omega and Chi"),

            new CommandLineOption("-deg", "", "", "show results in degrees rather than in radians"),
            new CommandLineOption("-help", "", "", "print this message", "-h"),
            new CommandLineOption("-verbose", "", "", "print some more information on what is done", "-v"),
            new CommandLineOption("-echo", "", "", "echo program parameters")
    };

    /**
     * Handed to setExamples; each string carries its own indentation and newlines.
     */
    private static String[] usageExamples =
    {
        "    (1) Print torsion angles for a given protein: backbone Phi and Psi angles and Chi angles in side chains.",
        "        java StrCalc -ip=2GB1.pdb -all_torsions\n",
        "    (2) Calculate a distance map based on CA atoms. Force residue\n"+
        " indices start from 1, not 0\n",
        "        java StrCalc -ip=2GB1.pdb -ca_dist_map -index_from_1\n",
        "    (3) Calculate a contact map in all-atom definition. This example\n"+
        " employs awk program to convert distances to contacts.",
        "        java StrCalc -ip=2GB1.pdb -min_dist_map | awk '{if($3<4.5) print $0}'\n"
    };

    /**
     * Used by calculateLocalStructure to report missing backbone atoms and by main to report file
     * errors.
     */
    private static final Logger logger = JBCLLogger.getLogger();
}
