package ec;

import java.math.BigInteger;

/**
 * Lookup table of curve points stored as raw coordinate bytes.
 */
public final class PointTable extends android.support.v4.media.c_2
{
    
    /**
     * The curve the points belong to.
     */
    public final Curve curve;
    
    /**
     * Number of points in the table.
     */
    public final int count;
    
    /**
     * Length in bytes of each coordinate.
     */
    public final int byteLength;
    
    /**
     * The x and y coordinates of every point, one point after another.
     */
    public final byte[] data;
    
    /**
     * Constructor, creates the lookup table structure.
     * 
     * @param curve
     *            the curve to which the points belong to.
     * @param size
     *            number of points in the table.
     * @param byteLength
     *            length in bytes of each coordinate.
     * @param data
     *            The data to put into the table.
     */
    public PointTable( final Curve curve, final int size, final int byteLength, final byte[] data )
    {
        this.curve = curve;
        this.count = size;
        this.byteLength = byteLength;
        this.data = data;
    }
    
    // Reads every entry and masks in only the wanted one, so the access pattern does not depend on the index.
    @Override
    public final Point2 C0( final int value )
    {
        // Both buffers start as zeros, so XOR with the one selected entry gives exactly its bytes.
        final byte[] xLocalValue = new byte[ byteLength ];
        final byte[] yLocalValue = new byte[ byteLength ];
        
        int offset = 0;
        
        for( int i=0; i<count; i++ ) {
            // sel is -1, all bits set, only when i equals value, since (0 - 1) >> 31 is -1; for
            // any other index in range the difference is positive and sel is 0. Example: i=2,
            // value=2 gives -1; i=3, value=2 gives 0.
            final int sel = ((i ^ value) - 1) >> 31;
            
            for( int j=0; j<byteLength; j++ ) {
                // Each entry takes 2 * byteLength bytes: x first, then y, so data must hold count
                // * 2 * byteLength bytes.
                xLocalValue[ j ] ^= data[ offset + j ] & sel;
                yLocalValue[ j ] ^= data[ byteLength + offset + j ] & sel;
            }
            
            offset += byteLength << 1;
        }
        
        // An index outside 0..count-1 matches nothing and gives the point with x and y both zero.
        return curve.createPoint( curve.fromBigInteger( new BigInteger( 1, xLocalValue ) ), curve.fromBigInteger( new BigInteger( 1, yLocalValue ) ) );
    }
    
    @Override
    public final int g0()
    {
        return count;
    }
    
}
