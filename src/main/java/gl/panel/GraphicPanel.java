/*
 * Draws one image on a panel with no layout manager, or a red cross when there is no image.
 * setImageURL loads the image synchronously through a MediaTracker, so paint finds its size
 * already known. drawMode chooses stretch-to-fit, top-left placement, or centring, and any other
 * value draws at the origin. Each setter repaints only while the panel is visible.
 */
package gl.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;

/**
 * This is a generic class for JPanel for showing a single picture and allows for
 * customizeing a resizing, drawing
 * 
 */
public class GraphicPanel extends JPanel
{
    // -----------------------------------------------------------------------
    // variables
    // -----------------------------------------------------------------------

    private Image image;
    /**
     * Kept only as a record of the last URL. paint uses only image.
     */
    private URL imageURL;

    public static final int ORIGIN = 1;
    public static final int CENTER = 3;
    public static final int STRECH = 2;

    /**
     * The default of 0 matches none of the constants, so paint takes its final branch and draws at
     * the top-left, the same as ORIGIN.
     */
    private int drawMode = 0;
    boolean DEBUG = false;

    // -----------------------------------------------------------------------
    // constructor
    // -----------------------------------------------------------------------

    public GraphicPanel()
    {
        super();
        super.setLayout(null);

        // set defaults
        imageURL = null;
        image = null;
    }

    // -----------------------------------------------------------------------
    // draw methods
    // -----------------------------------------------------------------------

    public void paint(Graphics g)
    {
        super.paint(g);

        // get panel dim
        Dimension dim = this.getSize();
        if (image != null)
        {
            // Image.getWidth and getHeight return -1 while the size is still unknown, which can
            // happen for images given to setImage and not preloaded.
            int imageWidth = image.getWidth(this);
            int imageHeight = image.getHeight(this);

            if (DEBUG)
            {
                System.out.println("GPanel paint() w:" + dim.width + " h:" + dim.height + ";  i.w:" + imageWidth + " i.h:" + imageHeight);
            }
            
            if (drawMode == STRECH)
            {
                // The whole source rectangle is scaled onto the panel, so the aspect ratio follows
                // the panel and not the image.
                g.drawImage(image, 0, 0, dim.width, dim.height, 0, 0, imageWidth, imageHeight, this);
            }
            else if (drawMode == ORIGIN)
            {
                g.drawImage(image, 0, 0, this);
            }

            else if (drawMode == CENTER)
            {
                // Example: panel width 400 and image width 100 give an offset of 150. An image 500
                // wide gives -50, which is clamped to 0, so it is pinned left and cut off on the
                // right.
                int xOffset = (dim.width - imageWidth) / 2;
                if (xOffset < 0) xOffset = 0;

                int yOffset = (dim.height - imageHeight) / 2;
                if (yOffset < 0) yOffset = 0;


                g.drawImage(image, xOffset, yOffset, this);
            }
            else
            {
                g.drawImage(image, 0, 0, this);
            }
        }
        else
        {
            // draw box
            g.clearRect(0, 0, dim.width, dim.height);
            // The cleared panel gets a red diagonal cross to mark that no image is set.
            g.setColor(Color.red);
            g.drawLine(0, 0, dim.width, dim.height);
            g.drawLine(0, dim.height, dim.width, 0);

        }
    }

    // -----------------------------------------------------------------------
    // property methods
    // -----------------------------------------------------------------------

    public void setImageURL(String urlString) throws MalformedURLException
    {
        // An unparsable string throws MalformedURLException before any state changes.
        setImageURL(new URL(urlString));
    }

    public void setImageURL(URL url)
    {
        if (DEBUG)
            System.out.println("GPanel setImageURL():" + url.toString());
        imageURL = url;

        // load image
        if (imageURL != null)
        {
            // get image
            image = this.getToolkit().getImage(imageURL);
            // pre-load image
            if (image != null)
            {
                MediaTracker mt = new MediaTracker(this);
                try
                {
                    mt.addImage(image, 0);
                    // waitForAll blocks the caller until loading finishes or fails, so paint gets
                    // real sizes.
                    mt.waitForAll();
                }
                catch (InterruptedException ex)
                {
                    // If interrupted, the image is kept as it is and may be only partly loaded.
                    if (DEBUG)
                        System.out.println("GPanel InterruptedException exception");
                }
            }
        }
        else
        {
            // A null URL flushes and drops the image, so the next paint shows the red cross.
            if (image != null)
            {
                image.flush();
                image = null;
            }
        }

        if (this.isVisible())
        {
            this.repaint();
        }
    }

    public void setImage(Image img)
    {
        // Unlike setImageURL, the image is not preloaded and imageURL is left as it was.
        image = img;
        if (this.isVisible())
        {
            this.repaint();
        }
    }

    public void setDrawMode(int mode)
    {
        drawMode = mode;
        if (this.isVisible())
        {
            this.repaint();
        }
    }

}
