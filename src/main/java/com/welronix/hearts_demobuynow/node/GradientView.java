package com.welronix.hearts_demobuynow.node;

import com.welronix.ui.View;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A View that fills in its rect with a gradient.
 */
public class GradientView extends View
{
    private FloatBuffer buffer;
    
    /**
     * Creates a new GradientView with the given colors.
     * @param topColor the color for the top of the view.
     * @param bottomColor the color for the bottom of the view.
     */
    public GradientView( RGBAColor topColor, RGBAColor bottomColor )
    {
        // 96 bytes hold 24 floats: four vertices of six floats each (x, y, r, g, b, a). This gives
        // the 24-byte stride in doRender.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect( 4 * 3 * 8 );
        byteBuf.order( ByteOrder.nativeOrder() );
        buffer = byteBuf.asFloatBuffer();

        setColors( topColor, bottomColor );
    }

    /**
     * Sets the colors of the gradient.
     * @param topColor the color for the top of the view.
     * @param bottomColor the color for the bottom of the view.
     */
    public void setColors( RGBAColor topColor, RGBAColor bottomColor )
    {
        // Vertex n's colour starts at float 6n+2, that is 2, 8, 14 and 20. Vertices 0 and 2 get
        // the top colour; 1 and 3 get the bottom.
        int offset = 2;
        ((Buffer) buffer).position( offset );
        buffer.put( topColor.getRed() );
        buffer.put( topColor.getGreen() );
        buffer.put( topColor.getBlue() );
        buffer.put( topColor.getAlpha() );

        offset += 6;
        ((Buffer) buffer).position( offset );
        buffer.put( bottomColor.getRed() );
        buffer.put( bottomColor.getGreen() );
        buffer.put( bottomColor.getBlue() );
        buffer.put( bottomColor.getAlpha() );

        offset += 6;
        ((Buffer) buffer).position( offset );
        buffer.put( topColor.getRed() );
        buffer.put( topColor.getGreen() );
        buffer.put( topColor.getBlue() );
        buffer.put( topColor.getAlpha() );

        offset += 6;
        ((Buffer) buffer).position( offset );
        buffer.put( bottomColor.getRed() );
        buffer.put( bottomColor.getGreen() );
        buffer.put( bottomColor.getBlue() );
        buffer.put( bottomColor.getAlpha() );
    }

    @Override
    public void setRect( Rect rect )
    {
        super.setRect( rect );
        float width = rect.getWidthf();
        float height = rect.getHeightf();

        // Floats 7, 12, 18 and 19 are v1.y, v2.x, v3.x and v3.y. All other coordinates stay 0 from
        // the zeroed direct buffer, giving (0,0), (0,h), (w,0), (w,h).
        int offset = 7;
        ((Buffer) buffer).position( offset );
        buffer.put( height );

        offset += 5;
        ((Buffer) buffer).position( offset );
        buffer.put( width );

        offset += 6;
        ((Buffer) buffer).position( offset );
        buffer.put( width );
        buffer.put( height );
    }

    @Override
    protected void doRender( GL10 gl )
    {
        gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
        gl.glEnableClientState( GL10.GL_COLOR_ARRAY );

        // Both arrays read the same buffer: positions from float 0, colours from float 2.
        gl.glVertexPointer( 2, GL10.GL_FLOAT, 24, ((Buffer) buffer).rewind() );
        gl.glColorPointer( 4, GL10.GL_FLOAT, 24, ((Buffer) buffer).position( 2 ) );
        // The strip order top-left, bottom-left, top-right, bottom-right covers the rect with two
        // triangles.
        gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, 4 );

        // Resets the colour and client states, so later drawing has texture coordinates enabled
        // and no colour array.
        gl.glColor4f( 1, 1, 1, 1 );

        gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
        gl.glDisableClientState( GL10.GL_COLOR_ARRAY );
    }
}
