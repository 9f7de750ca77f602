/*
 * Assigns protein secondary structure from a main-chain hydrogen-bond map. findHelices marks the
 * turns that start at each residue, groups flagged residues into runs, gives each run a helix type
 * by its most common turn length, and then joins helices that nearly touch. findStrands records
 * bridge partners, cuts runs of bridged residues into strands and joins close strands. It then
 * groups bridged strands into sheets with union-find and records which residues pair across
 * strands. findSecondaryStructure concatenates helices and then strands, findDistinctSheets
 * collects the sheets those strands point to, and main prints both for each PDB file given.
 */
package jbcl.chemistry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import jbcl.algorithms.UnionFind;
import jbcl.calc.structural.ChiralVolume;
import jbcl.data.formats.PDB;
import jbcl.data.types.AAResidue;
import jbcl.data.types.Helix;
import jbcl.data.types.SecondaryStructureElement;
import jbcl.data.types.Sheet;
import jbcl.data.types.Strand;
import jbcl.data.types.StrandPairing;
import jbcl.data.types.Structure;

public class ProteinArchitecture {
	
	public static final LinkedList<SecondaryStructureElement> findSecondaryStructure(MainChainHydrogenBondsMap map) {
		LinkedList<SecondaryStructureElement> list = new LinkedList<SecondaryStructureElement>();
		list.addAll(findHelices(map));
		list.addAll(findStrands(map));
		return list;
	}
	
	public static final LinkedList<Helix> findHelices(MainChainHydrogenBondsMap map) {
		LinkedList<Helix> helicies = new LinkedList<Helix>();
		int i,l, res1;
		final int resNum = map.size();
		// data[i] is a turn bit mask for map index i, where bit 1 marks a 3-turn and bit 2 a
		// 4-turn. Indexes resNum-4 and resNum-5 get only the turn lengths tested explicitly, and
		// the map needs at least five residues or resNum-5 is negative.
		final int[] data = new int[resNum];
		
		// Preparation
		if (map.acceptsTurnN(resNum-4, 3)) {
			data[resNum-4]++;
		}
		if (map.acceptsTurnN(resNum-5, 3)) {
			data[resNum-5] += 1;
		}
		if (map.acceptsTurnN(resNum-5, 4)) {
			data[resNum-5] += 2;
		}
		for (i=0; i<resNum-5; i++) {
			data[i] = map.acceptsTurns(i);
		}
		
		// Assignment
		int n34 = 0;
		int n310 = 0;
		int nAlfa = 0;
		int pos = -1;
		LinkedList<AAResidue> tmpList = new LinkedList<AAResidue>();		
		// A run is a maximal stretch of flagged residues. pos is its first index (-1 while no run
		// is open), and i is the first unflagged index after it.
		for (i=0; i<resNum; i++) {
			if (data[i] > 0) {
				if (pos < 0) {
					pos = i;
				}
				// Each turn adds 1, 2 or 4, so until the shifts below nAlfa holds twice and n34
				// four times their turn counts.
				n310 += data[i] & 1;
				nAlfa += data[i] & 2;
				n34 += data[i] & 4;
				continue;
			}
			l = i - pos;
			// Runs shorter than three are dropped, and pos<0 also lands here, for an unflagged
			// residue when no run is open.
			if (l<3 || pos<0) {
				n34 = 0;
				n310 = 0;
				nAlfa = 0;
				pos = -1;
				continue;
			}
			
			// Each counter becomes the number of its turns. Example: eight 3-turns, three 4-turns
			// and one 5-turn give n310=8, nAlfa=3, n34=1.
			n34 >>= 2;
			nAlfa >>= 1;
			// Ties go to alpha, since the other two tests need a strict maximum.
			if ((nAlfa>=n34) && (nAlfa>=n310)) {
				// An alpha helix spans pos+1 to i+2, so a run at 10..14 (pos=10, i=15) gives
				// residues 11..17. A run of three or more always yields at least five residues, so
				// the four CA atoms exist, and a positive chiral volume means right-handed.
				for (res1 = pos+1; res1<(i+3) ; res1++) {
					tmpList.add(map.getResidue(res1));
				}
				if (ChiralVolume.calculateValue(
						tmpList.get(0).getCa(),
						tmpList.get(1).getCa(),
						tmpList.get(2).getCa(),
						tmpList.get(3).getCa()) > 0.0) {
					helicies.add(new Helix(tmpList, Helix.HelixTypes.RightAlpha));
				} else {
					helicies.add(new Helix(tmpList, Helix.HelixTypes.LeftAlpha));					
				}
			}
			// At most one branch fires per run. None fires when n310 and n34 tie above nAlfa, for
			// example two of each with no 4-turns.
			if ((n310>n34) && (n310>nAlfa)) {
				for (res1 = pos+1; res1<(i+2) ; res1++) {
					tmpList.add(map.getResidue(res1));
				}
				helicies.add(new Helix(tmpList, Helix.HelixTypes.Right310));
			}
			if ((n34>n310) && (n34>nAlfa)) {
				// A run ends by resNum-4, so i+3 can pass the last residue; the span stops there.
				for (res1 = pos+1; res1<Math.min(i+4, resNum) ; res1++) {
					tmpList.add(map.getResidue(res1));
				}
				helicies.add(new Helix(tmpList, Helix.HelixTypes.RightPi));
			}
			tmpList.clear();
			n34 = 0;
			n310 = 0;
			nAlfa = 0;
			pos = -1;
		}
		
		// With fewer than two helices there is nothing to join, and the iterator below needs at
		// least one element.
		if (helicies.size() < 2) {
			return helicies;
		}
		
		// SPLIT/JOIN HELICIES
		LinkedList<Helix> tmpHelicies = new LinkedList<Helix>();
		tmpHelicies.addAll(helicies);
		helicies.clear();
		Iterator<Helix> iterator = tmpHelicies.iterator();
		Helix thisHelix = iterator.next();
		Helix nextHelix = null;
		boolean addNextHelix = false, pass = false;
		while (iterator.hasNext()) {
			nextHelix = iterator.next();
			// The gap uses residueId, not map index, so numbering gaps count. Helices of one chain
			// under 4 apart are joined with the residues between them, and the longer part's type wins
			// (the later one on equal length). pass means the last list entry is a merged helix to
			// be replaced as the merge chain grows. addNextHelix stops it being added twice.
			if ((nextHelix.firstResidue.getOwner() == thisHelix.lastResidue.getOwner())
					&& (nextHelix.firstResidue.residueId - thisHelix.lastResidue.residueId) < 4) {
				tmpList.clear();
				tmpList.addAll(thisHelix.residues);
				// The residues between the two helices are filled in by map index, so the joined
				// helix has no hole.
				for (res1 = map.indexOf(thisHelix.lastResidue)+1; res1 < map.indexOf(nextHelix.firstResidue) ; res1++) {
					tmpList.add(map.getResidue(res1));
				}
				tmpList.addAll(nextHelix.residues);
				
				Helix.HelixTypes newType = null;
				if (thisHelix.length() > nextHelix.length()) {
					newType = thisHelix.type;
				} else {
					newType = nextHelix.type;
				}
				
				if (pass) {
					helicies.removeLast();
				}
				
				thisHelix = new Helix(tmpList, newType);
				addNextHelix = true;
				helicies.add(thisHelix);					
				pass = true;
			} else {
				if (!addNextHelix) {
					helicies.add(thisHelix);					
				}
				thisHelix = nextHelix;
				nextHelix = null;
				addNextHelix = false;
				pass = false;
			}
		}
		// The last helix is added unless it already went in as a merge product.
		if (!addNextHelix) {
			helicies.add(thisHelix);
		}
		
		return helicies;
	}
	
	public static final LinkedList<Strand> findStrands(MainChainHydrogenBondsMap map) {
		LinkedList<Strand> strands = new LinkedList<Strand>();
		LinkedList<AAResidue> tmpList = new LinkedList<AAResidue>();
		int i, pos, antiparallelBridges, parallelBridges, par;
		int aaNum = map.size();
		// ladder holds each residue's antiparallel partner and bridgeP its parallel partner, by
		// map index, with -1 for none. Each bridge is written on both sides.
		int[] ladder = new int[aaNum];
		int[] bridgeP = new int[aaNum];
		for (i=0; i<aaNum; i++) {
			bridgeP[i] = -1;
			ladder[i] = -1;
		}
		// The first and last residues are tested only for antiparallel bridges, while the loop
		// below tests inner residues for both kinds.
		if ((pos = map.getAntiparallelBridgeIndex(0)) >=0) {
			ladder[0] = pos;
			ladder[pos] = 0;
		}
		if ((pos = map.getAntiparallelBridgeIndex(aaNum-1)) >= 0) {
			ladder[aaNum-1] = pos;
			ladder[pos] = aaNum-1;
		}		
		for (i=1; i<aaNum-1; i++) {
			if ((pos=map.getAntiparallelBridgeIndex(i))>=0) {
				ladder[i] = pos;
				ladder[pos] = i;
			}
			if ((pos=map.getParallelBridgeIndex(i))>=0) {
				bridgeP[i]=pos;
				bridgeP[pos] = i;
			}
		}
		pos = -1;
		parallelBridges = 0;
		antiparallelBridges = 0;
		// i runs one past the end so that a run touching the last residue is still closed. A run
		// of two or more residues becomes Antiparallel or Parallel when it has only that bridge
		// kind, and Other when it has both.
		for (i=0; i<=aaNum; i++) {
			if ((i == aaNum) || ((ladder[i] < 0) && (bridgeP[i] < 0))) {
				if ((i-pos > 1) && (pos>=0)) {
					tmpList.clear();
					for (int ii=pos; ii<i; ii++) {
						tmpList.add(map.getResidue(ii));
					}
					if (parallelBridges == 0) {
						strands.add(new Strand(tmpList, Strand.StrandTypes.Antiparallel));
					} else if (antiparallelBridges == 0) {
						strands.add(new Strand(tmpList, Strand.StrandTypes.Parallel));						
					} else {
						strands.add(new Strand(tmpList, Strand.StrandTypes.Other));
					}
					pos = -1;
					antiparallelBridges = 0;
					parallelBridges = 0;
				}
			} else {
				if (pos<0) {
					pos = i;
				}
				if (ladder[i]>=0) {
					antiparallelBridges ++;
				}
				if (bridgeP[i]>=0) {
					parallelBridges ++;
				}
			}
		}
		
		// SPLIT/JOIN strands
		if (strands.size() > 1) {
			LinkedList<Strand> tmpStrands = new LinkedList<Strand>();
			tmpStrands.addAll(strands);
			strands.clear();
			Iterator<Strand> iterator = tmpStrands.iterator();
			Strand thisStrand = iterator.next();
			Strand nextStrand = null;
			boolean addNextStrand = false, pass = false;
			while (iterator.hasNext()) {
				nextStrand = iterator.next();
				if ((nextStrand.firstResidue.getOwner() == thisStrand.lastResidue.getOwner())
						&& (nextStrand.firstResidue.residueId - thisStrand.lastResidue.residueId) < 3) {
					tmpList.clear();
					tmpList.addAll(thisStrand.residues);
					for (i = map.indexOf(thisStrand.lastResidue)+1; i < map.indexOf(nextStrand.firstResidue) ; i++) {
						tmpList.add(map.getResidue(i));
					}
					tmpList.addAll(nextStrand.residues);
					
					Strand.StrandTypes newType = null;
					if (thisStrand.length() > nextStrand.length()) {
						newType = thisStrand.type;
					} else {
						newType = nextStrand.type;
					}
					
					if (pass) {
						strands.removeLast();
					}
					
					thisStrand = new Strand(tmpList, newType);
					addNextStrand = true;
					strands.add(thisStrand);					
					pass = true;
				} else {
					if (!addNextStrand) {
						strands.add(thisStrand);					
					}
					thisStrand = nextStrand;
					nextStrand = null;
					addNextStrand = false;
					pass = false;
				}
			}
			if (!addNextStrand) {
				strands.add(thisStrand);
			}
		}
		
		// ASSIGN STRANDS TO "SHEETS"
		Sheet tmpSheet = null;
		UnionFind sheets;
		// 1. initiate variables
		int[] tmpTab = new int[aaNum];
		i=0;
		for (Strand strand : strands) {
			for (AAResidue res : strand.residues) {
				tmpTab[map.indexOf(res)] = i; 
			}
			i++;
		}
		// 2. initial sheets/strands "compatibility"
		sheets = new UnionFind(i);
		sheets.initialFill();
		// 3. compare strands using bridgePartners & ladders
		LinkedList<StrandPairing> strandPairings = new LinkedList<StrandPairing>();
		for (Strand strand : strands) {
			for (AAResidue residue : strand.residues) {
				pos = map.indexOf(residue);
				// Each bridge unites the two strands' sets, so strands linked through any chain of
				// bridges end up in one cluster.
				if ((par = ladder[pos]) >= 0) {
					sheets.union(tmpTab[pos], tmpTab[par]);
					
					// "merge" strand pairings
					StrandPairing newPairing = null;
					// The existing pairing for this strand pair is matched in either order, and a
					// new pairing takes the kind of the bridge that creates it. Because partners
					// are stored symmetrically, a bridge between two strand residues is visited
					// from each side.
					for (StrandPairing pairing : strandPairings) {
						if (((pairing.firstStrand == strands.get(tmpTab[pos])) && (pairing.secondStrand == strands.get(tmpTab[par])))||
								((pairing.firstStrand == strands.get(tmpTab[par])) && (pairing.secondStrand == strands.get(tmpTab[pos])))) {
							newPairing = pairing;
						}
					}
					if (newPairing == null) {
						newPairing = new StrandPairing(strands.get(tmpTab[pos]), strands.get(tmpTab[par]), Strand.StrandTypes.Antiparallel);
						strandPairings.add(newPairing);
					}
					newPairing.addPairing(map.getResidue(pos), map.getResidue(par));
				}
				if ((par = bridgeP[pos]) >= 0) {
					sheets.union(tmpTab[pos], tmpTab[par]);
					
					// "merge" strand pairings
					StrandPairing newPairing = null;
					for (StrandPairing pairing : strandPairings) {
						if (((pairing.firstStrand == strands.get(tmpTab[pos])) && (pairing.secondStrand == strands.get(tmpTab[par])))||
								((pairing.firstStrand == strands.get(tmpTab[par])) && (pairing.secondStrand == strands.get(tmpTab[pos])))) {
							newPairing = pairing;
						}
					}
					if (newPairing == null) {
						newPairing = new StrandPairing(strands.get(tmpTab[pos]), strands.get(tmpTab[par]), Strand.StrandTypes.Parallel);
						strandPairings.add(newPairing);
					}
					newPairing.addPairing(map.getResidue(pos), map.getResidue(par));
				}
			}
		}
		// 4. finalize "sheet assignment", and set sheet types
		int[] clusters = sheets.getClusters();
		// Each cluster becomes one Sheet, whose type is recomputed after every strand. The final
		// type is Antiparallel or Parallel only when all its strands share that type, and Other
		// otherwise.
		for (int ii : clusters) {
			tmpSheet = new Sheet(Strand.StrandTypes.Antiparallel);
			int antiparallelStrands = 0;
			int parallelStrands = 0;
			int[] tmptab = sheets.getClusterElements(ii);
			for (int ii2 : tmptab) {
				Strand strand = strands.get(ii2);
				tmpSheet.addStrand(strand);
				if (strand.type == Strand.StrandTypes.Antiparallel) {
					antiparallelStrands ++;
				} else if (strand.type == Strand.StrandTypes.Parallel) {
					parallelStrands ++;
				}
				if (tmpSheet.countStrands() == antiparallelStrands) {
					tmpSheet.type = Strand.StrandTypes.Antiparallel;
				} else if (tmpSheet.countStrands() == parallelStrands) {
					tmpSheet.type = Strand.StrandTypes.Parallel;
				} else {
					tmpSheet.type = Strand.StrandTypes.Other;
				}
			}
		}
		
		// make strand pairings a part of sheet object
		for (StrandPairing pairing : strandPairings) {
			// A pairing is filed under its first strand's sheet, and both of its strands were put
			// in one cluster above.
			pairing.firstStrand.sheet.addStrandPairing(pairing);
		}
		
		return strands;
	}
	
	/**
	 * Non-strand elements are ignored. The HashSet drops duplicate sheets by Sheet's equals and
	 * hashCode, so the array order follows the set rather than the input.
	 */
	public static final Sheet[] findDistinctSheets(LinkedList<SecondaryStructureElement> elements) {
		LinkedList<Sheet> tmpGP = new LinkedList<Sheet>();
		HashSet<Sheet> sheets = new HashSet<Sheet>(2);
		for (SecondaryStructureElement element : elements) {
			if (element instanceof Strand) {
				Strand strand = (Strand) element;
				if (!tmpGP.contains(strand.sheet)) {
					sheets.add(strand.sheet);
				}
			}
		}
		return sheets.toArray(new Sheet[sheets.size()]);
	}
	
	/**
	 * For every structure in every file named in args, prints each helix and strand, followed by
	 * the distinct sheets.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("USAGE: java " + ProteinArchitecture.class.getCanonicalName() + " file.pdb" + " [file2.pdb ...]");
			return;
		}
		PDB pdb;
		Structure[] structures;
		MainChainHydrogenBondsMap map;
		LinkedList<SecondaryStructureElement> ssElements;
		Sheet[] sheetsTab;
		for (String fileName : args) {
			pdb = new PDB(fileName);
			
			structures = pdb.getStructuresArray();
			for (Structure structure : structures) {
				map = MainChainHydrogenBondsMap.createMap(structure);
				ssElements = ProteinArchitecture.findSecondaryStructure(map);
				for (SecondaryStructureElement element : ssElements) {
					System.out.println(element);
				}
				System.out.println("Sheets:");
				sheetsTab = ProteinArchitecture.findDistinctSheets(ssElements);
				for (Sheet sheet : sheetsTab)
					System.out.println(sheet);
			}
		}
	}

}
