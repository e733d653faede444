/*
 * Wraps a JTextArea in a scroll pane with a line-number gutter on its left and an optional header
 * label above it. The outer component listens to the vertical scroll bar and passes its value to
 * the gutter, which repaints its numbered boxes shifted by that many pixels. A double-click in the
 * gutter maps the click height to a text line and sends that line's text to registered action
 * listeners as the action command, or prints it when none are registered. Font changes go through
 * setFont so the gutter's row height stays equal to the text's line height.
 */
package gl.control;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A component just like <code>JTextArea</code> except that it provides a
 * line number gutter.
 */
public class GutteredJTextArea extends JComponent implements AdjustmentListener{

    private JLabel topLabel;
    private JTextArea textArea;
    private JScrollPane scrollPane;
    private Gutter gutter;
    private ActionListener listener;

    /**
     * Create a new <code>GutteredJTextArea</code>.
     */
    public GutteredJTextArea(){
    	textArea=new JTextArea();
    	scrollPane=new JScrollPane(textArea);
    	gutter=new Gutter(scrollPane, textArea);
        // Each scroll-bar move hands its value to the gutter, which keeps the numbers lined up
        // with the scrolled text.
        scrollPane.getVerticalScrollBar().addAdjustmentListener(this);

        MouseAdapter aMouseListener = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                    // Only double-clicks select a line; any failure, such as clicking below the
                    // last line, is caught and printed.
                    if(e.getClickCount() == 2) {
                        try{
                            // Get coordinate from listener
                            int x=e.getX();
                            int y=e.getY();

                            // Start to find the line in "gutter" where mouse was clicked
                            notifyListener( gutter.getLineAt(x, y) );


                        }catch(Exception ex){
                            System.out.println("error getting line from dbl-click:" + ex.toString());
                        }
                    }
                }
        };

        // The listener sits on the gutter, so the x and y passed to getLineAt are relative to the
        // gutter's top-left corner.
        gutter.addMouseListener(aMouseListener);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        add(gutter, BorderLayout.WEST);

        JPanel topPanel=new JPanel(){
            public Insets getInsets(){
                // The 40-pixel left inset equals Gutter.DEFAULT_WIDTH, so the header text starts
                // above the text column rather than above the gutter.
                return new Insets(0, 40, 0, 0);
            }
        };

        topLabel=new JLabel("");

        topPanel.setLayout(new BorderLayout());
        topPanel.add(topLabel, BorderLayout.CENTER);
        add(topPanel, BorderLayout.NORTH);


        validate();

        textArea.setText("ready\n\n1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15\n16\n17\n18\n19");

        // The header starts hidden; setHeaderVisible(true) shows it.
        this.setHeaderVisible(false);

    }

    public void setHeaderText(String t){
        topLabel.setText(t);
    }

    public void setHeaderVisible(boolean b){
        topLabel.setVisible(b);
        validate();
    }

    /**
     * See <code>JTextArea</code>.
     */
    public void setText(String s) {
        textArea.setText(s);
    }

    /**
     * See <code>JTextArea</code>.
     */
    public String getText() {
        return textArea.getText();
    }

    /**
     * See <code>JTextArea</code>.
     */
    public void setCaretPosition(int p) {
        textArea.setCaretPosition(p);
    }

    /**
     * See <code>JTextArea</code>.
     */
    public int getCaretPosition() {
        return textArea.getCaretPosition();
    }

    /**
     * See <code>JTextArea</code>.
     */
    public void setSelectionStart(int selectionStart) {
        textArea.setSelectionStart(selectionStart);
    }

    /**
     * See <code>JTextArea</code>.
     */
    public void setSelectionEnd(int selectionEnd) {
        textArea.setSelectionEnd(selectionEnd);
    }

    /**
     * See <code>JTextArea</code>.
     */
    public void requestFocus() {
        textArea.requestFocus();
    }


    /**
     * See <code>JTextArea</code>.
     */
    public void append(String s) {
        textArea.append(s);
    }

    /**
     * See <code>JComponent</code>.
     */
    public void setFont(Font f) {
        textArea.setFont(f);
        topLabel.setFont(f);
        // The gutter measures its row height from the text area's font, so it is recomputed here
        // after the font is changed.
        gutter.reset();
    }

    /**
     * Get the embedded <code>JTextArea</code> instance.
     */
    public JTextArea getTextArea() {
        return textArea;
    }

    /**
     * Get the embedded <code>Gutter</code> instance.
     */
    public JComponent getGutter() {
        return gutter;
    }

    /**
     * Get the embedded <code>JScrollPane</code> instance.
     */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * The scroll bar's value is the viewport's pixel offset from the top of the text, which is
     * what the gutter's paint and getLineAt expect.
     */
    public void adjustmentValueChanged(AdjustmentEvent e){
        gutter.adjust(e.getValue());
    }

    /**
     * Implementation of a line-number gutter.
     */
    class Gutter extends JComponent {

        private JScrollPane scrollPane;
        private JTextArea textArea;
        /**
         * Pixel height of one text line; paint and getLineAt divide by it.
         */
        private int lineHeight;
        /**
         * Current vertical scroll position in pixels, as given by adjust.
         */
        private int offset=0;

        /**
         * Create a new <code>Gutter</code>.
         */
        public Gutter(JScrollPane scrollPane, JTextArea textArea) {
            this.scrollPane=scrollPane;
            this.textArea=textArea;
            lineHeight = textArea.getFontMetrics(textArea.getFont()).getHeight();
        }

        /**
         * Recompute the line height from the text area font and repaint.
         */
        public void reset() {
            lineHeight = textArea.getFontMetrics(textArea.getFont()).getHeight();
            repaint();
        }

        /**
         * Adjust the offset of the lines in the gutter.
         */
        public void adjust(int o) {
            // Repaints only when the scroll position really changed.
            if(o != offset){
                offset=o;
                repaint();
            }
        }

        public void rePaint(Graphics g){

        }

        /**
         * See <code>JComponent</code>.
         */
        public void paint(Graphics g) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getSize().width, getSize().height);
            g.setColor(getForeground());
            int height=getSize().height;
            int width=getSize().width;

            // One extra row covers a partly shown row at the bottom, and another is added when the
            // top row is cut off.
            int lines=height/lineHeight + 1;
            int delta=offset%lineHeight;
            int firstLine=offset/lineHeight;

            if(delta != 0) lines++;

            for(int i=0; i<=lines; i++){
                g.drawString("" + (firstLine+i), 4, i * lineHeight - delta - 2);
                g.draw3DRect(2, i*lineHeight - delta + 2, width-4, lineHeight-3, true);
            }
        }

        /**
         * See <code>JComponent</code>.
         */
        public Dimension getPreferredSize() {
            // The width is fixed; the height follows the scroll pane.
            return new Dimension(DEFAULT_WIDTH, scrollPane.getSize().height);
        }

        public static final int DEFAULT_WIDTH=40;

        public String getLineAt(int x, int y) throws Exception{
            // Converts the click height to a zero-based line index. For example, offset 40, y 10
            // and lineHeight 16 give (40+10)/16 = 3, the fourth line. An index past the last line
            // makes the offset lookup throw.
            int line=(offset + y) / lineHeight;
            return textArea.getText().substring( textArea.getLineStartOffset(line), textArea.getLineEndOffset(line) );
        }
    }

    public synchronized void addActionListener(ActionListener actionListener) {
            // The multicaster chains listeners into one object and leaves the field null when none
            // are added.
            listener=AWTEventMulticaster.add(listener, actionListener);
    }

    /**
     * Removes the action listener.
     */
    public synchronized void removeActionListener(ActionListener actionListener) {
            listener=AWTEventMulticaster.remove(listener, actionListener);
    }

    /**
     * Sends the message to the listeners, or prints it if there are none.
     */
    private void notifyListener(String message) {
        // The message already holds the line's newline, if it has one, so print adds none.
        if (listener == null)System.out.print(message);
        else listener.actionPerformed(
                new ActionEvent(this, ActionEvent.ACTION_PERFORMED, message));
    }


    /**
     * Shows the component in a window, with its sample text.
     */
    public static void main(String args[]){
        JFrame frame=new JFrame();
        frame.setSize(500, 200);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(new GutteredJTextArea(), BorderLayout.CENTER);
        frame.show();
    }

}
