/*
 * A one-row toolbar panel that keeps a separate list of controls for each owner component and
 * shows only the current owner's list. Controls are registered against an owner with add, insert
 * or remove. setOwner swaps the visible set by taking the old owner's controls out of the button
 * panel and putting the new owner's in. ToolBarLayout lays the panel out in rows, and the two page
 * controls at the edges step the current row by one, after which adjustPageControls sets which of
 * them are enabled.
 */
package gl.control;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CustomToolBar extends javax.swing.JPanel {
    /**
     * The height forced on every setSize and setBounds call and reported by every size query;
     * setPreferredHeight changes it and resizes the page controls but does not revalidate.
     */
    public int PREFERRED_HEIGHT = 30;
    private Component owner;
    /**
     * Maps each owner component to a Vector of its controls in display order; as a Hashtable it
     * rejects a null owner.
     */
    private Hashtable controls = new Hashtable();
    private JPanel buttonPanel;
    private ToolBarLayout layout;
    private AbstractButton pageLeft;
    private AbstractButton pageRight;

    class ButtonPanel extends JPanel {
        // shift the painting so that only the current row is visible
        public void paint(Graphics g) {
            // Example: rows 30 px high and current row 2 shift drawing up by 60 px, bringing that
            // row to the top; the reverse translate after super.paint restores the origin.
            g.translate(0, -layout.getRowHeight() * layout.getCurrentRow());
            super.paint(g);
            g.translate(0, layout.getRowHeight() * layout.getCurrentRow());
        }
    };

    public CustomToolBar() {
        this.setOpaque(true);
        this.pageLeft = new ToolbarPageControl(SwingConstants.EAST);
        this.pageLeft.setSize(14, PREFERRED_HEIGHT);

        this.pageRight = new ToolbarPageControl(SwingConstants.WEST);
        this.pageRight.setSize(14, PREFERRED_HEIGHT);

        // These listeners read layout and buttonPanel at click time, by which point the
        // constructor below has assigned both.
        this.pageLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                layout.changeRow(buttonPanel, 1);
                adjustPageControls();
            }
        });
        this.pageRight.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                layout.changeRow(buttonPanel, -1);
                adjustPageControls();
            }
        });

        this.buttonPanel = new JPanel();
        this.layout = new ToolBarLayout(this);
        this.buttonPanel.setLayout(layout);
        this.setLayout(new BorderLayout());
        this.add(buttonPanel, BorderLayout.CENTER);
        this.add(pageLeft, BorderLayout.EAST);
        this.add(pageRight, BorderLayout.WEST);
    }

    public void setPreferredHeight(int h) {
        this.PREFERRED_HEIGHT = h;
        pageLeft.setSize(14, PREFERRED_HEIGHT);
        pageRight.setSize(14, PREFERRED_HEIGHT);
    }

    public int getPreferredHeight() {
        return this.PREFERRED_HEIGHT;
    }

    /**
     * Each resize keeps the requested width but pins the height, then refreshes which page
     * controls are enabled.
     */
    public void setSize(Dimension d) {
        super.setSize(d.width, PREFERRED_HEIGHT);
        adjustPageControls();
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, PREFERRED_HEIGHT);
        adjustPageControls();
    }

    public void setBounds(Rectangle r) {
        super.setBounds(r.x, r.y, r.width, PREFERRED_HEIGHT);
        adjustPageControls();
    }

    /**
     * Width follows the parent container, so these size queries need the toolbar to have a parent.
     */
    public Dimension getMaximumSize() {
        return new Dimension(getParent().getSize().width, PREFERRED_HEIGHT);
    }

    public Dimension getMinimumSize() {
        return new Dimension(100, PREFERRED_HEIGHT);
    }

    public Dimension getPreferredSize() {
        return new Dimension(getParent().getSize().width, PREFERRED_HEIGHT);
    }

    public Dimension getSize() {
        return new Dimension(getParent().getSize().width, PREFERRED_HEIGHT);
    }

    public synchronized void setOwner(Component newOwner) {
        if (this.owner != null) {
            Vector v = (Vector) controls.get(this.owner);
            if (v != null) {
                Enumeration e = v.elements();
                while (e.hasMoreElements()) {
                    Component c = (Component) e.nextElement();
                    buttonPanel.remove(c);
                }
            }
        }

        this.owner = newOwner;

        if (this.owner != null) {
            Vector v = (Vector) controls.get(this.owner);
            if (v != null) {
                Component c = null;
                Enumeration e = v.elements();
                while (e.hasMoreElements()) {
                    c = (Component) e.nextElement();
                    buttonPanel.add(c);
                }
            }
        }

        this.revalidate();
        this.repaint();
    }

    /**
     * Only records the control; it appears in the button panel when setOwner next selects this
     * owner.
     */
    public void add(Component c, Component owner) {

        Vector v = (Vector) this.controls.get(owner);
        if (v == null) {
            v = new Vector();
            controls.put(owner, v);
        }

        v.addElement(c);
    }

    public void remove(Component c, Component owner) {
        Vector v = (Vector) this.controls.get(owner);
        if (v == null) return; // nothing held for this owner
        v.removeElement(c);
        // Controls of the owner now shown are also taken off the panel at once; for any other
        // owner they only leave the list.
        if (owner == this.owner) {
            buttonPanel.remove(c);
            this.revalidate();
            this.repaint();
        }
    }

    public void insert(Component c, Component owner) {

        Vector v = (Vector) this.controls.get(owner);
        if (v == null) {
            v = new Vector();
            controls.put(owner, v);
        }

        // Index 0 puts the control first the next time this owner's list is added to the panel.
        v.insertElementAt(c, 0);
    }

    public void adjustPageControls() {
        int rowCount = layout.getRowCount();
        int currentRow = layout.getCurrentRow();
        if (rowCount == 0) {
            this.pageLeft.setEnabled(false);
            this.pageRight.setEnabled(false);
        } else if (currentRow == rowCount) {
            this.pageLeft.setEnabled(false);
            this.pageRight.setEnabled(true);
        } else if (currentRow == 0) {
            this.pageRight.setEnabled(false);
            this.pageLeft.setEnabled(true);
        } else {
            this.pageRight.setEnabled(true);
            this.pageLeft.setEnabled(true);
        }
        this.repaint();
    }
}
