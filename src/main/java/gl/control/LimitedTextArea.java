package gl.control;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * This component is a subclass of JTextArea with the possibility to limit
 * the linse of text.
 * If more than limit is reached older lines of text get discharged.
 *
 */
public class LimitedTextArea extends JTextArea implements ActionListener{

    private int linesLimit=200;
    private boolean autoScroll=false;

    //create popup menu
    JPopupMenu popup;
    JMenuItem info;
    JMenuItem mAutoscroll;
    JMenuItem lines_3;
    JMenuItem lines_5;
    JMenuItem lines_10;
    JMenuItem lines_50;
    JMenuItem lines_200;
    JMenuItem lines_500;
    JMenuItem lines_2000;

    private boolean DEBUG=false;

    public LimitedTextArea(){
        // Create popup menu
        popup = new JPopupMenu();

        // Some menu items:
        info=new JMenuItem("Text limit is:" + linesLimit + " lines; autoscroll:" + autoScroll);
        lines_3=new JMenuItem("set limit to 3 lines");
        lines_5=new JMenuItem("set limit to 5 lines");
        lines_10=new JMenuItem("set limit to 10 lines");
        lines_50=new JMenuItem("set limit to 50 lines");
        lines_200=new JMenuItem("set limit to 200 lines");
        lines_500=new JMenuItem("set limit to 500 lines");
        lines_2000=new JMenuItem("set limit to 2000 lines");
        mAutoscroll=new JMenuItem("toggle autoscroll");

        // Action listeners
        lines_3.addActionListener(this);
        lines_5.addActionListener(this);
        lines_10.addActionListener(this);
        lines_50.addActionListener(this);
        lines_200.addActionListener(this);
        lines_500.addActionListener(this);
        lines_2000.addActionListener(this);
        mAutoscroll.addActionListener(this);

        popup.add(info);
        popup.addSeparator();
        popup.add( lines_3);
        popup.add( lines_5);
        popup.add( lines_10);
        popup.add( lines_50);
        popup.add( lines_200);
        popup.add( lines_500);
        popup.add( lines_2000);
        popup.addSeparator();
        popup.add( mAutoscroll);


        MouseAdapter panelMouseListener =new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                // Right click shows the popup menu, double click clears the text
                if(e.getClickCount() == 1 && ( e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) showMenu(e.getX(), e.getY());
                else if(e.getClickCount() == 2) clear();
            }
        };

        addMouseListener(panelMouseListener);

    }

    /**
     * Show the popup menu
     */
    private void showMenu(int x, int y){
        //Show the current settings:
        info.setText("Text limit is:" + linesLimit + " lines; autoscroll:" + autoScroll);

        // The info line is refreshed on every show, so it reflects the current limit and
        // autoscroll state.
        popup.setVisible(true);
        popup.show(this, x, y);
    }

    /**
     * actionPerformed()
     */
    public void actionPerformed(ActionEvent e) {
        String command=e.getActionCommand();
        Object source=e.getSource();
        if(DEBUG) System.out.println(getClass().getName() + ".actionPerformed: command=" + command + "  source=" + source);

        // Source is the popup menu item
        if(source instanceof JMenuItem){
            // Matched by identity against the item fields. Any other item source leaves the
            // settings unchanged.
            if(source == lines_3) linesLimit=3;
            else if(source == lines_5) linesLimit=5;
            else if(source == lines_10) linesLimit=10;
            else if(source == lines_50) linesLimit=50;
            else if(source == lines_200) linesLimit=200;
            else if(source == lines_500) linesLimit=500;
            else if(source == lines_2000) linesLimit=2000;
            else if(source == mAutoscroll) autoScroll=!autoScroll;

            if(DEBUG) System.out.println(getClass().getName() + " new text limit:" + linesLimit);

        }
    }


    /**
     * Append text
     */
     public synchronized void append(String mess){
        if(DEBUG) System.out.println("\n\nappend string:"+mess);
        try{
            Document doc=getDocument();
            int numOldLines; // number of lines contained in actual doc
            int numNewLines; // number of lines contained in mess
            int toBeRemoved; // number of lines to be removedf from doc
            int toBeCutFromMess; // numer of lines to be cutted off from mess
            String tmp=doc.getText(0, doc.getLength());
            // split drops trailing empty strings, so "a\nb\n" counts as 2 lines. An empty document
            // or an empty mess still counts as 1.
            numOldLines=tmp.split("\n").length;
            numNewLines=mess.split("\n").length;

            if(DEBUG) System.out.println("append:"+numNewLines+" lines. Actual numLines="+numOldLines+". Limit" + linesLimit);

            toBeCutFromMess=toBeRemoved=0;

            //Check if total number of line less than the limit
            if( (numOldLines + numNewLines) <= linesLimit){
                if(DEBUG) System.out.println("append: ok");
            }
            else{ // number of line over the limit ->
                // remove lines first from contained doc
                toBeRemoved=numOldLines + numNewLines - linesLimit;
                if(toBeRemoved > numOldLines) toBeCutFromMess=toBeRemoved - numOldLines;

                int start=0;
                int stop=-1;

                if(DEBUG) System.out.println("append: should remove:"+toBeRemoved);

                // start never moves, so each pass removes the first line together with its
                // newline. Once no newline is left, the extra passes remove nothing.
                for(int i=0; i<toBeRemoved; i++){
                    // Re-read on each pass because the previous remove shifted the remaining text
                    // to offset 0.
                    tmp=doc.getText(0, doc.getLength());
                    stop=tmp.indexOf("\n", start);
                    if(stop >= start){
                        if(DEBUG) System.out.println("remove line from doc: car pos:"+start+" to:"+stop);
                        doc.remove(0,stop+1); // remove also '\n'
                    }
                }

            }// end else

            // Now add mess, or only its last part
            if(toBeCutFromMess == 0){
                doc.insertString(doc.getLength(), mess, null);
            }
            else{ // Should cut also the mess
                if(DEBUG) System.out.println("remove2 toBeCutFromMess="+toBeCutFromMess);
                int start=0;
                int stop;
                // Moves start past toBeCutFromMess newlines. If mess has fewer, start stops after
                // the last newline found and the rest is kept.
                for(int i=0; i<toBeCutFromMess; i++){
                    stop=mess.indexOf("\n", start);
                    if(stop >= start){
                        if(DEBUG) System.out.println("remove2 line from mess: car pos:"+start+" to:"+stop);
                        start=stop+1;
                    }
                }
                if(DEBUG) System.out.println("remove2 line from mess: start=0; stop="+start);
                if(DEBUG) System.out.println("remove2 added to doc:"+mess.substring(start));
                doc.insertString(doc.getLength(), mess.substring(start), null);
            }


            // If autoscroll enabled:
            if(autoScroll){
                try{
                    // Putting the caret at the end makes an enclosing scroll pane scroll to the
                    // bottom.
                    setCaretPosition(getText().length());
                }catch(Exception ee){
                        System.err.println("set caret error:"+ee.toString());
                }
            }

        }catch(Exception e){System.err.println("document append error:"+e.toString());e.printStackTrace();}
     }

     /**
      * Set top limit of number of lines (liens) to display
      * @param n The maximun number of lines to display in text
      */
      public void setLinesLimit(int n){
          linesLimit=n;
      }

      /**
       * @return The actual limit for number of lines displayed in this text area
       */
       public int getLinesLimit(){
           return linesLimit;
       }

      /**
       * Set if autoscroll is enabled or not. This thing can slow down overall performance.
       * @param b positive for autoscroll
       */
      public void setAutoScroll(boolean b){
          autoScroll=b;
      }

      /**
       * @return true if autoscroll feature is enabled
       */
      public boolean getAutoScroll(){
          return autoScroll;
      }

      /**
       * Empty all
       */
      public synchronized void clear(){
        setText("");
      }


    /**
     * Set DEBUG verboseness
     * @param b
     */
    public void setDebug(boolean b){
        DEBUG=b;
    }


    public void test(){
        Runner runner = new Runner(this);
        new Thread(runner).start();
    }

    /**
     * Internal class - test thread
     */
    private class Runner implements Runnable{
        LimitedTextArea area = null;
        public Runner(LimitedTextArea a){area=a;}
        public void run(){
            try{
                int n=0;
                while(true){
                    String added="";
                    int nn=0;
                    // Math.random() is evaluated again on every iteration, so chunk sizes vary and
                    // a chunk may be empty.
                    for(int j=0; j<Math.random()*20; j++){
                        added+=n+"\n";
                        n++;
                        nn++;
                    }
                    if(DEBUG) System.out.println("added:"+nn);
                    final String text=added;
                    // Document changes are handed to the event thread, while this loop sleeps on
                    // its own thread.
                    javax.swing.SwingUtilities.invokeLater(() -> area.append(text));
                    Thread.sleep(50);
                }

            }catch(Exception e){
                System.out.println("Error:" + e.toString());
            }
        }
    }

    public static void main(String[] args){
        final JFrame frame=new javax.swing.JFrame();
        frame.setTitle("Limited text area test...");
        LimitedTextArea area=new LimitedTextArea();
        javax.swing.JScrollPane jScrollPane1;

        jScrollPane1=new JScrollPane();
        jScrollPane1.setPreferredSize(new Dimension(300, 200));
        jScrollPane1.setViewportView(area);

        frame.add(jScrollPane1);
        frame.pack();
        frame.show();

        frame.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent evt){
                System.exit(0);
            }
        });

        area.test();
    }
}
