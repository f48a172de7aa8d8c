/**
 * Represents a 3D affine transformation matrix.
 */
public final class Transform {
    /**
     * Holds a row-major 3x4 affine matrix that starts as the identity; m03, m13 and m23 are the
     * translation column, and the canvas rebuilds it each frame before passing it to every face's
     * transform.
     */
    public float m00 = 1.0F;
    public float m01 = 0.0F;
    public float m02 = 0.0F;
    public float m03 = 0.0F;
    public float m10 = 0.0F;
    public float m11 = 1.0F;
    public float m12 = 0.0F;
    public float m13 = 0.0F;
    public float m20 = 0.0F;
    public float m21 = 0.0F;
    public float m22 = 1.0F;
    public float m23 = 0.0F;

    /**
     * Prints each row with its translation first and rows split by ';', so the identity gives
     * [0.0,1.0,0.0,0.0;0.0,0.0,1.0,0.0;0.0,0.0,0.0,1.0].
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(String.valueOf(m03)).append(",");
        sb.append(String.valueOf(m00)).append(",");
        sb.append(String.valueOf(m01)).append(",");
        sb.append(String.valueOf(m02)).append(";");
        sb.append(String.valueOf(m13)).append(",");
        sb.append(String.valueOf(m10)).append(",");
        sb.append(String.valueOf(m11)).append(",");
        sb.append(String.valueOf(m12)).append(";");
        sb.append(String.valueOf(m23)).append(",");
        sb.append(String.valueOf(m20)).append(",");
        sb.append(String.valueOf(m21)).append(",");
        sb.append(String.valueOf(m22)).append("]");
        return sb.toString();
    }
}
