package jbcl.calc.structural;

import jbcl.data.types.AAResidue;
import jbcl.util.exceptions.AtomNotFoundException;

/**
 * The backbone torsional angle Psi of a residue: N(i) - CA(i) - C(i) - N(i+1), in radians.
 */
public class PsiAngle extends TorsionalAngle {

    /**
     * @param current the residue the angle belongs to
     * @param next    the residue following <code>current</code> in a chain
     * @throws AtomNotFoundException when any of the four backbone atoms is missing
     */
    public PsiAngle(AAResidue current, AAResidue next) throws AtomNotFoundException {
        super(current.findAtom(" N  "), current.findAtom(" CA "), current.findAtom(" C  "),
                next.findAtom(" N  "));
    }
}
