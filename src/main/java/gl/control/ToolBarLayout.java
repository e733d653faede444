package gl.control;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;

/**
 * A FlowLayout-based layout manager for the tool bar.  It lays out components
 * left to right in rows of fixed height and spreads the leftover space of each
 * row across its components.
 *
 * It needs a reference to the tool bar so that it can let the tool bar adjust
 * its page controls after each layout.
 */
public class ToolBarLayout 
extends FlowLayout
{
    /**
     * Gaps in pixels, used both between components and as the margin at the container edges.
     */
    public static final int HGAP = 2;
    public static final int VGAP = 2;
    /**
     * Preferred tool bar height plus 2, fixed when the layout is built; every row is this tall
     * whatever its components' heights.
     */
    private int rowHeight;
    /**
     * Counts row breaks, so a layout that fits on one row leaves this at 0.
     */
    private int rowCount;
    private int currentRow;
    private CustomToolBar toolBar;

    public ToolBarLayout(CustomToolBar toolBar)
    {
        super( FlowLayout.CENTER, HGAP, VGAP );
        rowHeight = toolBar.getPreferredHeight() + 2;
        this.toolBar = toolBar;
    }
    public int getRowHeight()
    {
        return rowHeight;
    }
    public int getCurrentRow()
    {
        return currentRow;
    }
    public int getRowCount()
    {
        return rowCount;
    }
    /**
     * Scrolls the rows by moving every component vertically; rowChange 1 with rowHeight 30 lifts
     * each component by 30 pixels to show the next row.
     */
    public void changeRow(Container c, int rowChange)
    {
        currentRow += rowChange;
        rowChange *= rowHeight;
        int count = c.getComponentCount();
        for(int i = 0; i < count; ++i)
        {
            Component c1 = c.getComponent(i);
            Point p = c1.getLocation();
            c1.setLocation(p.x, p.y - rowChange);
        }
    }
    @Override
    public void layoutContainer(Container c)
    {
        rowCount = 0;
        // Layout puts the first row back at the top, so the scroll position starts over.
        currentRow = 0;

        // Usable width with HGAP taken off both sides.
        int width = c.getSize().width - HGAP * 2;
        int count = c.getComponentCount();

        int startComponent = 0;
        Point p = new Point(HGAP, VGAP);

        for(int i = 0; i < count; ++i)
        {
            Component c1 = c.getComponent(i);
            Dimension d = c1.getPreferredSize();
            c1.setSize(d.width, d.height);
            // Wraps when the component plus its trailing gap would pass the usable width.
            if(p.x + d.width + HGAP > width)
            {
                //start a new row
                distributeSpace(width - p.x, startComponent, i, c);
                startComponent = i;
                p.x = HGAP;
                p.y += rowHeight;
                rowCount++;
            }
            c1.setLocation(p.x, p.y);
            p.x += d.width + HGAP;
        }
        //distribute space for the last row
        distributeSpace(width - p.x, startComponent, count, c);

        toolBar.adjustPageControls();
    }
    /**
     * Shifts each component in [start, end) right by an even share of the leftover space. The
     * share is space / (n + 1), so there is a gap before, between and after the components; 40
     * pixels over 3 components gives 10 and offsets of 10, 20 and 30. Integer division drops the
     * remainder pixels.
     */
    private void distributeSpace(int space, int start, int end, Container c)
    {
        space = space / (end - start + 1);
        int incr = space;
        for(int i = start; i < end; ++i)
        {
            Component c1 = c.getComponent(i);
            Point p = c1.getLocation();
            c1.setLocation(p.x + incr, p.y);
            incr += space;
        }
    }
}
