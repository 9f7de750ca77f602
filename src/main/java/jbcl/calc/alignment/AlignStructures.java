/*
 * Refines a structural alignment of two atom arrays, usually C-alpha traces, by alternating
 * optimal superposition with dynamic programming. alignLocal and alignGlobal start from a seed
 * alignment and superpose the aligned pairs by crmsd. They then move a clone of the template,
 * rescore every position pair by distance and realign, stopping once crmsd stops dropping; results
 * stay in the instance fields read by the getters. Seeds come from secondary-structure letters or
 * from a gapless GDT threading. main loads two PDB files or chains, refines both seeds locally,
 * keeps the one with lower crmsd and prints scores, secondary-structure elements and the aligned
 * sequences.
 */
package jbcl.calc.alignment;

import java.util.HashMap;
import java.util.Locale;

import jbcl.calc.alignment.scoring.FastSimilarity;
import jbcl.calc.alignment.scoring.SecondarySimilarity;
import jbcl.calc.alignment.scoring.SubstitutionMatrix;
import jbcl.calc.structural.Crmsd;
import jbcl.calc.structural.GDT;
import jbcl.calc.structural.TMScore;
import jbcl.calc.structural.transformations.Rototranslation;
import jbcl.data.basic.ThreeTuple;
import jbcl.data.basic.TwoTuple;
import jbcl.data.formats.PDB;
import jbcl.data.types.AAResidue;
import jbcl.data.types.Atom;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.SecondaryStructureElement;
import jbcl.data.types.Structure;
import jbcl.data.types.Vector3D;
import jbcl.util.JBCLLogger;

public class AlignStructures {

	static {
		// Runs once when the class is loaded, so the library logger is obtained before any
		// alignment method runs.
		JBCLLogger.getLogger();
	}

	// similarity of every pair of positions: 1 / (1 + d^2 / 2)
	private final static void computeSimilarity(Vector3D[] x, Vector3D[] y, double[][] sim) {
		// Fills only the first x.length rows and y.length columns, so sim must be at least that
		// large; for example d = 2 gives 1 / (1 + 4 / 2) = 1/3 and d = 0 gives 1, so every score
		// lies in (0, 1].
		for (int i = 0; i < x.length; i++) {
			for (int j = 0; j < y.length; j++) {
				sim[i][j] = x[i].distance(y[j]);
				sim[i][j] = 1 / (1 + sim[i][j] * sim[i][j] / 2);
			}
		}
	}

	/**
	 * Caps the refinement loops in alignLocal and alignGlobal at this many
	 * superposition-and-realign rounds.
	 */
	public static final int MAX_ITERATIONS = 20;

	/**
	 * Result of the last alignLocal or alignGlobal call; null until one of them runs.
	 */
	private Alignment alignment = null;

	/**
	 * Superposition of the kept alignment, computed on the unmoved template atoms; null until an
	 * align method runs.
	 */
	private Rototranslation rototranslation = null;

	/**
	 * Atom pairs picked by the alignment; after an align method returns, the template entries are
	 * the caller's original atoms, not the moved clones.
	 */
	private Atom[] alignedTarget, alignedTemplate;

	/**
	 * Template atoms are cloned so the caller's coordinates are not moved. Each round superposes
	 * the aligned pairs and applies that transform to the clones, so moves accumulate across
	 * rounds. It then rebuilds the similarity matrix and realigns locally with gap penalties -0.6
	 * and -0.1.
	 */
	public double alignLocal(Atom[] target, Atom[] template, Alignment initialAlignment) {
		int n_iters = 1;
		double oldcrmsd = 100000;
 		alignment = initialAlignment;
		Atom[] copytemplate = new Atom[template.length];
		// Keys are clone ids and values are the original atoms; if two template atoms share an id,
		// the map keeps the later one and both aligned positions get it.
		HashMap<Integer,Atom> templateById = new HashMap<Integer,Atom>(template.length);
		for (int i=0;i<template.length;i++){
			copytemplate[i] = template[i].clone();
			templateById.put(copytemplate[i].getId(), template[i]);
		}
		this.alignedTarget = alignment.retrieveTarget(target);
		this.alignedTemplate = alignment.retrieveTemplate(copytemplate);

		// Reused every round; computeSimilarity overwrites every cell it covers.
		double[][] sim2 = new double[target.length][copytemplate.length];
		// Tracks the alignment whose superposition produced the current oldcrmsd.
		Alignment measured = alignment;
		for (int i = 0; i < MAX_ITERATIONS; i++) {
			TwoTuple<Double, Rototranslation> rt = Crmsd.optimalCrmsdTransformation(this.alignedTarget, this.alignedTemplate);
			// Stops when crmsd improved by less than 0.001 or got worse, e.g. 2.5004 after 2.5010;
			// the first round passes unless crmsd is at least 99999.999.
			if (oldcrmsd - rt.first < 1e-3 || n_iters > MAX_ITERATIONS) break;
			n_iters++;
			oldcrmsd = rt.first;
			measured = alignment;
			// Moves the clones in place, so the next similarity matrix compares target positions
			// with the superposed template.
			rt.second.transform(copytemplate);
			computeSimilarity(target, copytemplate, sim2);
			Align aS = new Align(sim2, -0.6, -0.1);
			aS.fillLocal();
			this.alignment = aS.backtraceLocal();
			this.alignedTarget = alignment.retrieveTarget(target);
			this.alignedTemplate = alignment.retrieveTemplate(copytemplate);
			// Per-round trace on standard error: aligned target length, aligned template length
			// and the crmsd of the alignment just measured.
			System.err.println(alignedTarget.length+" "+alignedTemplate.length+" "+rt.first);
		}
		// keep the alignment whose crmsd is returned, not the later one that did not improve it
		alignment = measured;
		this.alignedTarget = alignment.retrieveTarget(target);
		this.alignedTemplate = alignment.retrieveTemplate(copytemplate);
		// put back all the correct atoms
		int templateIds[] = new int[alignedTemplate.length];
		int cc=0;
		for (Atom a:alignedTemplate){
			templateIds[cc] = a.getId();
			cc++;
		}
		// Swaps the moved clones for the caller's original atoms by id, so the final superposition
		// and the getters see unmoved template coordinates.
		for (int i = 0; i < templateIds.length; i++) {
			alignedTemplate[i] = templateById.get(templateIds[i]);
		}
		// Recomputed on the original atoms because the clones were moved during refinement.
		rototranslation = Crmsd.optimalCrmsdTransformation(this.alignedTarget, this.alignedTemplate).second;
		// Returns the crmsd of the kept alignment; if the first pass breaks, this is still 100000.
		return oldcrmsd;
	}

	/**
	 * Seeds local refinement with a secondary-structure local alignment; every atom's owner must
	 * be an AAResidue.
	 */
	public double alignLocal(PdbAtom[] target, PdbAtom[] template) {
		Alignment initialAl = initialLocalAlignmentSecondary(target, template);
		return alignLocal(target, template, initialAl);
	}

	/**
	 * Runs the same refinement loop as the three-argument alignLocal, but realigns with global
	 * dynamic programming and prints no per-round trace. The id put-back and the crmsd return
	 * value follow the same rules.
	 */
	public double alignGlobal(PdbAtom[] target, PdbAtom[] template, Alignment initialAlignment) {
		int n_iters = 1;
		double oldcrmsd = 100000;
		alignment = initialAlignment;
		Atom[] copytemplate = new Atom[template.length];
		HashMap<Integer,Atom> templateById = new HashMap<Integer,Atom>(template.length);
		for (int i=0;i<template.length;i++){
			copytemplate[i] = template[i].clone();
			templateById.put(copytemplate[i].getId(), template[i]);
		}
		this.alignedTarget = alignment.retrieveTarget(target);
		this.alignedTemplate = alignment.retrieveTemplate(copytemplate);

		double[][] sim2 = new double[target.length][template.length];
		Alignment measured = alignment;
		for (int i = 0; i < MAX_ITERATIONS; i++) {
			TwoTuple<Double, Rototranslation> rt = Crmsd.optimalCrmsdTransformation(this.alignedTarget, this.alignedTemplate);
			if (oldcrmsd - rt.first < 1e-3 || n_iters > MAX_ITERATIONS) break;
			n_iters++;
			oldcrmsd = rt.first;
			measured = alignment;
			rt.second.transform(copytemplate);
			computeSimilarity(target, copytemplate, sim2);
			Align aS = new Align(sim2, -0.6, -0.1);
			aS.fillGlobal();
			this.alignment = aS.backtraceGlobal();
			this.alignedTarget = alignment.retrieveTarget(target);
			this.alignedTemplate = alignment.retrieveTemplate(copytemplate);
		}
		// keep the alignment whose crmsd is returned, not the later one that did not improve it
		alignment = measured;
		this.alignedTarget = alignment.retrieveTarget(target);
		this.alignedTemplate = alignment.retrieveTemplate(copytemplate);
		// put back all the correct atoms
		int templateIds[] = new int[alignedTemplate.length];
		int cc=0;
		for (Atom a:alignedTemplate){
			templateIds[cc] = a.getId();
			cc++;
		}
		for (int i = 0; i < templateIds.length; i++) {
			alignedTemplate[i] = templateById.get(templateIds[i]);
		}
		rototranslation = Crmsd.optimalCrmsdTransformation(this.alignedTarget, this.alignedTemplate).second;
		return oldcrmsd;
	}

	/**
	 * Seeds global refinement with the same secondary-structure local alignment that the local
	 * variant uses.
	 */
	public double alignGlobal(PdbAtom[] target, PdbAtom[] template) {
		Alignment initialAl = initialLocalAlignmentSecondary(target, template);
		return alignGlobal(target, template, initialAl);
	}


	/**
	 * @return the rototranslation
	 */
	public Rototranslation getRototranslation() {
		return rototranslation;
	}

	/**
	 * @return the alignment
	 */
	public Alignment getAlignment() {
		return alignment;
	}

	/**
	 * @return the alignedTarget
	 */
	public Atom[] getAlignedTarget() {
		return alignedTarget;
	}

	/**
	 * @return the alignedTemplate
	 */
	public Atom[] getAlignedTemplate() {
		return alignedTemplate;
	}

	/**
	 * Aligns two secondary-structure strings, one letter per position, with local dynamic
	 * programming; the resulting indices are positions in those strings.
	 */
	public Alignment initialLocalAlignmentSecondary(String secTarg, String secTemp) {
		// gap_open=-5; gap_extend=-1
		double[][] simil = SecondarySimilarity.compare(secTarg, secTemp, SubstitutionMatrix.loadSecondaryMatrix("DSSP3"));
		Align aS = new Align(simil, -5.0f, -1.0f);
		aS.fillLocal();
		return aS.backtraceLocal();
	}

	/**
	 * Casts each atom's owner to AAResidue, so an atom owned by any other type throws
	 * ClassCastException.
	 */
	public Alignment initialLocalAlignmentSecondary(PdbAtom[] target, PdbAtom[] template) {
		char[] secTar = new char[target.length];
		// Each string holds the secondary-structure letter of each atom's residue, compared with the
		// "DSSP3" matrix.
		for (int i = 0; i < target.length; i++) secTar[i] = ((AAResidue) target[i].getOwner()).ssLetter;
		char[] secTemp = new char[template.length];
		for (int i = 0; i < template.length; i++) secTemp[i] = ((AAResidue) template[i].getOwner()).ssLetter;
		return initialLocalAlignmentSecondary(String.valueOf(secTar), String.valueOf(secTemp));
	}

	/**
	 * Builds a gapless diagonal alignment: optimalGdt with distance cutoff g over a window of upto
	 * positions returns two start offsets, and window position i pairs target i + second with
	 * template i + third. With lengths 120 and 90, upto is 90, and offsets 10 and 0 pair target
	 * 10..99 with template 0..89.
	 */
	public Alignment initialGapplesThreadingGdt(Atom[] target, Atom[] template, double g) {
		GDT gdt = new GDT();
		int upto = Math.min(target.length, template.length);
		ThreeTuple<Double, Integer, Integer> initialSupo = gdt.optimalGdt(target, template, g, upto);
		Alignment initAln = new Alignment();
		for (int i = 0; i < upto; i++)
			initAln.insertBack((i + initialSupo.second), (i + initialSupo.third));
		return initAln;
	}

	public static void main(String[] args) {
		// Accepts two PDB files, or two files each followed by a chain id of which only the first
		// character is used.
		if ((args.length != 2) && (args.length != 4)) {
			System.err.println("USAGE: StructureAlignment file1.pdb file2.pdb");
			System.err.println("USAGE: StructureAlignment file1.pdb chain1 file2.pdb chain2");
			return;
		}
		PdbAtom[] target = null;
		PdbAtom[] template = null;
		// One-letter residue sequences built in atom order, so alignment indices map to
		// characters.
		String seqTar = "";
		String seqTemp = "";
		if (args.length == 2) {
			PDB sett = new PDB(args[0]);
			Structure s_target = sett.getStructure();
			PDB temp = new PDB(args[1]);
			Structure s_temp = temp.getStructure();
			target = s_target.getCaAtomsArray();
			template = s_temp.getCaAtomsArray();
			for (int i = 0; i < target.length; i++) {
				seqTar += target[i].getOwner().residueType.getChar();
			}
			for (int i = 0; i < template.length; i++) {
				seqTemp += template[i].getOwner().residueType.getChar();
			}
		}
		if (args.length == 4) {
			PDB sett = new PDB(args[0]);
			Structure s_target = sett.getStructure();
			PDB temp = new PDB(args[2]);
			Structure s_temp = temp.getStructure();
			target = ((ProteinChain) s_target.getChain(args[1].charAt(0))).getCaAtomsArray();
			template = ((ProteinChain) s_temp.getChain(args[3].charAt(0))).getCaAtomsArray();
			for (int i = 0; i < target.length; i++) {
				seqTar += target[i].getOwner().residueType.getChar();
			}
			for (int i = 0; i < template.length; i++) {
				seqTemp += template[i].getOwner().residueType.getChar();
			}
		}
		AlignStructures  t2 = new AlignStructures();
		// First candidate: GDT threading seed using the TM-score distance cutoff derived from the
		// template length, then local refinement.
		Alignment initAln2 = t2.initialGapplesThreadingGdt(target, template, TMScore.computeCutoff(template.length));
		double gdtCrmsd = t2.alignLocal(target, template, initAln2);
		AlignStructures t1 = new AlignStructures();
		// Second candidate: secondary-structure seed refined the same way on a separate instance,
		// so each candidate keeps its own result fields.
		Alignment initAln1 = t1.initialLocalAlignmentSecondary(target, template);
		double secondaryCrmsd = t1.alignLocal(target, template, initAln1);
		
		Alignment bestAlignment=null;
		Atom[] bestTarget = null;
		Atom[] bestTemplate = null;
		// Lower crmsd wins; on a tie the secondary-structure candidate is kept.
		if (gdtCrmsd < secondaryCrmsd){
			bestAlignment = t2.getAlignment();
			bestTarget = t2.getAlignedTarget();
			bestTemplate = t2.getAlignedTemplate();
		}
		else{
			bestAlignment = t1.getAlignment();
			bestTarget = t1.getAlignedTarget();
			bestTemplate = t1.getAlignedTemplate();
		}
		
		AAResidue[] targetAaRes = new AAResidue[bestTarget.length];
		for (int i = 0; i < bestTarget.length; i++) {
			// Reads each aligned atom's owning residue for the secondary-structure summary; after
			// the put-back the template entries are the original input atoms.
			targetAaRes[i] = (AAResidue) (((PdbAtom) bestTarget[i]).getOwner());
		}
		AAResidue[] templAaRes = new AAResidue[bestTemplate.length];
		for (int i = 0; i < bestTemplate.length; i++) {
			templAaRes[i] = (AAResidue) ((PdbAtom) bestTemplate[i]).getOwner();
		}
		TMScore tm = new TMScore();
		double tmscore1 = tm.tmScore(bestTarget, bestTemplate);
		GDT gdt = new GDT();
		// GDT at distance cutoffs 1, 2 and 4 over the same aligned pairs used for the TM-score.
		double gdt_1 = gdt.gdt(bestTarget, bestTemplate, 1);
		double gdt_2 = gdt.gdt(bestTarget, bestTemplate, 2);
		double gdt_4 = gdt.gdt(bestTarget, bestTemplate, 4);

		// count identical residues in the aligned sequences
		int identical = FastSimilarity.sumIdentical(bestAlignment.getTargetString(seqTar), bestAlignment.getTemplateString(seqTemp));

		// Reports the smaller of the two crmsd values, which belongs to the kept candidate.
		System.out.printf(Locale.ENGLISH, "crmsd: %6.3f gdt(1): %5.3f gdt(2): %5.3f gdt(4): %5.3f tmscore: %5.3f\n", Math.min(gdtCrmsd, secondaryCrmsd), gdt_1, gdt_2, gdt_4, tmscore1);
		System.out.printf(Locale.ENGLISH, "Aligned in target: %3d out of %4d Aligned in template: %3d out of %4d identical: %3d\n", bestAlignment.targetLength(), target.length, bestAlignment.templateLength(), template.length, identical);
		// Prints the element count, then one letter per element parsed from the aligned residues.
		System.out.printf("Aligned SS in target   (%2d elements) : ",SecondaryStructureElement.parseSecondaryStructure(targetAaRes).size());
		for (SecondaryStructureElement clu : SecondaryStructureElement.parseSecondaryStructure(targetAaRes))
			System.out.print(clu.ssLetter);
		System.out.printf("\nAligned SS in template (%2d elements) : ",SecondaryStructureElement.parseSecondaryStructure(templAaRes).size());
		for (SecondaryStructureElement clu : SecondaryStructureElement.parseSecondaryStructure(templAaRes))
			System.out.print(clu.ssLetter);
		System.out.println();
		// Aligned sequences of the kept alignment, target line first.
		System.out.println(bestAlignment.getTargetString(seqTar));
		System.out.println(bestAlignment.getTemplateString(seqTemp));
	}
}
