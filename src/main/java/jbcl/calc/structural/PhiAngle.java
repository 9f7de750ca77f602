package jbcl.calc.structural;

import jbcl.data.types.AAResidue;
import jbcl.util.exceptions.AtomNotFoundException;

/**
 * The backbone torsional angle Phi of a residue: C(i-1) - N(i) - CA(i) - C(i), in radians.
 */
public class PhiAngle extends TorsionalAngle {

    /**
     * @param previous the residue preceding <code>current</code> in a chain
     * @param current  the residue the angle belongs to
     * @throws AtomNotFoundException when any of the four backbone atoms is missing
     */
    public PhiAngle(AAResidue previous, AAResidue current) throws AtomNotFoundException {
        super(previous.findAtom(" C  "), current.findAtom(" N  "), current.findAtom(" CA "),
                current.findAtom(" C  "));
    }
}
