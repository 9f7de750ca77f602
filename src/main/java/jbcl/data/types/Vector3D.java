package jbcl.data.types;

import java.io.Serializable;
import java.util.logging.Logger;

import jbcl.util.IsCloneable;
import jbcl.util.JBCLLogger;

/**
 * Vector3D is class which represents a vector (ie. in the space). This kind of
 * data is far widely used in the code, especially when computing distance
 * between two PdbAtoms.
 **/
public class Vector3D implements Serializable, Cloneable, IsCloneable
{

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    //C'tors & operators
    /**
     * A Vector3D with zero x, y and z.
     * <p/>
     **/
    public Vector3D()
    {
        z = y = x = 0;
        id = 0;
    }

    /**
     * A Vector3D with initial values.
     * <p/>
     * <p/>
     * param v value.
     **/
    public Vector3D(double v)
    {
        z = y = x = v;
        id = 0;
    }

    public Vector3D(Vector3D other)
    {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        // The id is copied too, so clone keeps it.
        this.id = other.id;
    }

    /**
     * A Vector3D with given x, y and z components.
     * <p/>
     **/
    public Vector3D(double _x, double _y, double _z)
    {
        x = _x;
        y = _y;
        z = _z;
        this.id = 0;
    }

    /**
     * A Vector3D with initial values.
     * <p/>
     * <p/>
     * param v value.
     **/
    public Vector3D(double[] v)
    {
        // Only the first three elements are read; a shorter array throws.
        x = v[0];
        y = v[1];
        z = v[2];
        this.id = 0;
    }

    /**
     * A Vector3D with given x, y and z components.
     * <p/>
     **/
    public Vector3D(int id, double _x, double _y, double _z)
    {
        x = _x;
        y = _y;
        z = _z;
        this.id = id;
    }

    public Vector3D(String s)
    {
        // The string is trimmed and split on runs of whitespace. Tokens past the third are
        // ignored, and fewer than three throw ArrayIndexOutOfBoundsException. The id keeps its
        // default of 0.
        String[] toks = s.trim().split("\\s+");
        x = Double.parseDouble(toks[0]);
        y = Double.parseDouble(toks[1]);
        z = Double.parseDouble(toks[2]);
    }

    @Override
    public Vector3D clone()
    {
        return new Vector3D(this);
    }

    //Getters

    public final double getX()
    {
        return x;
    }

    /**
     * Set x component.
     * <p/>
     **/
    public final void setX(double val)
    {
        x = val;
    }

    /**
     * Get y component.
     * <p/>
     * @return the y component of the vector.
     **/
    public final double getY()
    {
        return y;
    }

    /**
     * Set y component.
     * <p/>
     **/
    public final void setY(double val)
    {
        y = val;
    }

    /**
     * Get z component.
     * <p/>
     * @return the z component of the vector.
     **/
    public final double getZ()
    {
        return z;
    }

    /**
     * Set z component.
     * <p/>
     **/
    public final void setZ(double val)
    {
        z = val;
    }

    /**
     * Get x, y and z components as a vector array.
     * <p/>
     * param v vector buffer.
     **/
    public final void getCoordinates(double[] v)
    {
        // The buffer must hold at least three elements.
        v[0] = x;
        v[1] = y;
        v[2] = z;
    }

    /**
     * Add a vector: This.x += param.x ...
     * <p/>
     * param v another Vector3d.
     **/
    public final void add(Vector3D v)
    {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    /**
     * Substract another vector from this.
     * <p/>
     * param v another Vector3d.
     **/
    public final void sub(Vector3D v)
    {
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }

    /**
     * Dot product.
     * <p/>
     * param dp second Vector3d
     * returns the dot product.
     **/
    public final double dotProduct(Vector3D dp)
    {
        return x * dp.x + y * dp.y + z * dp.z;
    }

    /**
     * Add value to all components.
     * <p/>
     * param val value.
     **/
    public final void add(double val)
    {
        x += val;
        y += val;
        z += val;
    }

    /**
     * Substract value from all components.
     * <p/>
     * param val value.
     **/
    public final void sub(double val)
    {
        x -= val;
        y -= val;
        z -= val;
    }

    /**
     * Multiply components by a value. This x = x * val...
     * <p/>
     * <p/>
     * <p/>
     * param val value.
     **/
    public final void mul(double val)
    {
        x *= val;
        y *= val;
        z *= val;
    }

    /**
     * A zero-length vector gives 0/0, so every component becomes NaN.
     */
    public final void normalize()
    {
        double mag = length();

        x /= mag;
        y /= mag;
        z /= mag;
    }

    /**
     * Divide components by a value. This x = x / val...
     * <p/>
     * param val value.
     **/
    public final void div(double val)
    {
        // Dividing by 0 gives infinities, or NaN for components that are 0.
        x /= val;
        y /= val;
        z /= val;
    }

    /**
     * Set components x, y and z by another Vector3d.
     * <p/>
     * param v Vector3d.
     **/
    public final void set(Vector3D v)
    {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    /**
     * Set x, y and z components by a double array.
     * <p/>
     * param v double array.
     **/
    public final void set(double[] v)
    {
        x = v[0];
        y = v[1];
        z = v[2];
    }

    /**
     * Set x, y and z components by a double val.
     * <p/>
     * param v double value
     **/
    public final void set(double v)
    {
        z = y = x = v;
    }

    /**
     * Compute distance between this vector and another one.
     * <p/>
     * param v another vector
     * returns the distance to the given vector.
     **/
    public final double distance(Vector3D v)
    {
        double dx;
        final double dy;
        final double dz;
        dx = x - v.x;
        dy = y - v.y;
        dz = z - v.z;
        // For (0,0,0) and (3,4,0) this returns 5.
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Compute square distance between this vector and another one.
     * <p/>
     * param v another vector
     * returns the square distance to the given vector.
     **/
    public final double distanceSquare(Vector3D v)
    {
        double dx;
        final double dy;
        final double dz;
        dx = x - v.x;
        dy = y - v.y;
        dz = z - v.z;
        // Gives 25 for the same pair; comparing squared distances avoids the square root.
        return (dx * dx + dy * dy + dz * dz);
    }

    /**
     * Magnitude of vector.
     * <p/>
     * returns the magnitude of the vector.
     **/
    public final double length()
    {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Parse a xyz line to get first 3 components as vector3d.
     * <p/>
     * param line xyz line.
     **/
    public void fromXyzLine(String line)
    {
        String[] tokens;
        // Splits on exactly one space. "1.0  2.0 3.0" yields an empty second token, and
        // parseDouble throws NumberFormatException.
        tokens = line.split(" ");
        x = Double.parseDouble(tokens[0]);
        y = Double.parseDouble(tokens[1]);
        z = Double.parseDouble(tokens[2]);
    }

    /**
     * Parse a xyz line to get first 3 components as vector3d.
     * <p/>
     * param line xyz line.
     * param pattern to use when parsing.
     **/
    public void fromXyzLine(String line, String pattern)
    {
        String[] tokens;
        // The pattern is a regular expression, as String.split expects.
        tokens = line.split(pattern);
        x = Double.parseDouble(tokens[0]);
        y = Double.parseDouble(tokens[1]);
        z = Double.parseDouble(tokens[2]);
    }

    /**
     * Get Vector3D from a DSSP line.
     * <p/>
     * param line DSSP PdbAtom line.
     **/
    public void fromDsspLine(String line)
    {
        // The three fields are fixed-width, seven characters each. The line must be at least 136
        // characters long, and parseDouble ignores the padding spaces.
        x = Double.parseDouble(line.substring(115, 122));
        y = Double.parseDouble(line.substring(122, 129));
        z = Double.parseDouble(line.substring(129, 136));
    }

    @Override
    public String toString()
    {
        return x + " " + y + " " + z;
    }

    @Override
    public boolean equals(Object obj)
    {
        Vector3D v = null;
        if (obj instanceof Vector3D)
        {
            v = (Vector3D) obj;
            // Comparing with != treats 0.0 and -0.0 as equal, and a vector with a NaN component is
            // unequal to itself. The id is not compared.
            if (v.x != this.x)
            {
                return false;
            }

            if (v.y != this.y)
            {
                return false;
            }

            if (v.z != this.z)
            {
                return false;
            }

            return true;
        }
        logger.warning(
                "Vector3D object: " + this + " compared to non-vector " + obj);
        return false;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        long temp;
        // The hash mixes the bit patterns of x, y and z. The id is left out, as in equals, and
        // adding 0.0 turns -0.0 into 0.0, which equals does not tell apart.
        temp = Double.doubleToLongBits(this.x + 0.0);
        hash = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.y + 0.0);
        hash += (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.z + 0.0);
        hash += (temp ^ (temp >>> 32));

        return hash;
    }

    /**
     * Compute vector product between vector 1 and vector 2 and return it as a
     * new vector.
     * <p/>
     * param v1 vector 1.
     * param v2 vector 2.
     **/
    public static Vector3D vectorProduct(Vector3D v1, Vector3D v2)
    {
        Vector3D vec = new Vector3D();
        vec.x = v1.y * v2.z - v1.z * v2.y;
        vec.y = v1.z * v2.x - v1.x * v2.z;
        vec.z = v1.x * v2.y - v1.y * v2.x;

        return vec;
    }

    /**
     * Compute vector product between vector 1 and vector 2 and store result into
     * target vector.
     * <p/>
     * param v1 vector 1.
     * param v2 vector 2.
     * param target vector.
     **/
    public static void vectorProduct(Vector3D v1, Vector3D v2, Vector3D target)
    {
        // Pass a target that is neither v1 nor v2. target.x is overwritten before the y and z
        // lines read v1.x or v2.x, so aliasing corrupts the result. For example, (1,0,0) × (0,1,0)
        // = (0,0,1).
        target.x = v1.y * v2.z - v1.z * v2.y;
        target.y = v1.z * v2.x - v1.x * v2.z;
        target.z = v1.x * v2.y - v1.y * v2.x;
    }

    /**
     * Dot product between two vectors.
     * <p/>
     * param v1 vector 1.
     * param v2 vector 2.
     **/
    public static final double dotProduct(double[] v1, double[] v2)
    {
        return v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2];
    }

    //Fields
    public double x = 0.0;
    public double y = 0.0;
    public double z = 0.0;
    private static final long serialVersionUID = 1L;
    /**
     * Static logger
     */
    private static final Logger logger = JBCLLogger.getLogger();
    /**
     * The vector's id.
     */
    private int id;

}// Vector3D
