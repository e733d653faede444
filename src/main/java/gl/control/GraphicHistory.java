package gl.control;

import gl.utilities.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This class receives values and shows them in a historical graphics. Can represent
 * values as lines or bars.
 *
 */
public class GraphicHistory extends JPanel implements Runnable{

    private int maxTextWidth=0;
    private int textHeight=0;
    
    public static final int LINE_TYPE=0;
    public static final int BAR_TYPE=1;
    public static final int FILLED_TYPE=2;
    /**
     * Ring buffer of MAX_NUM_VALUES samples. valuesPos is always the slot written last, and a
     * repaint thread started in the constructor adds one sample every 150 ms.
     */
    private int drawingType=FILLED_TYPE;

    private int MAX_NUM_VALUES=100;
    private float values[];
    private int valuesPos=0;
    private float newValue=0f;
    private String unitText="Mb/s";
    private Thread runner;
    private Thread historyRunner;
    private Random random;
    private boolean testMode=false;
    private float testValue;
    /**
     * Set while changeUnit rescales the buffer. While it is set, run() neither repaints nor
     * shifts.
     */
    private boolean changing=false;

    public GraphicHistory() {
        super();
        setOpaque(true);
        values=new float[MAX_NUM_VALUES];
        random=new Random();
        historyRunner=new Thread(this);
        historyRunner.setDaemon(true); // the history never keeps the JVM alive
        historyRunner.start();
    }

    /**
     * Paint the graphics
     */
    public void paint(Graphics g){
            g.setColor(getBackground());
            g.fillRect(0, 0, getSize().width, getSize().height);
            g.setColor(getForeground());
            drawHistory(g);
    }

    /**
     * Draw the history in the given graphics
     * @param g
     */
    public void drawHistory(Graphics g){
        // Max text size not already computed ?
        if(maxTextWidth==0){
            // Measured once, on the first paint, from a template string, so the right-hand text
            // column keeps that width.
            maxTextWidth=g.getFontMetrics().stringWidth("MAX:99.9999 " + unitText);
            textHeight=g.getFontMetrics().getHeight();
        }

        int xMin=2;
        int xMax=getSize().width-2-maxTextWidth;
        // Pixels per sample. Example: width 600 and maxTextWidth 100 give xMax 498 and inc 496/100
        // = 4.96.
        float inc=(float)(xMax - xMin) / (float)MAX_NUM_VALUES;

        // Find the max value in history. This max value will be used for the
        //scale:
        float maxValue=0;
        for(int i=0; i<MAX_NUM_VALUES; i++){
            if(maxValue < values[i]) maxValue=values[i];
        }
        double topValue=0f;
        double log=0;
        if(maxValue > 0){
            log=log(maxValue, 10);
            // Next power of ten above the maximum. 37 gives 100, and an exact 100 gives 1000. When
            // every value is 0, topValue stays 0 and scale is infinite. Infinity*0 is NaN and
            // casts to 0, so nothing is drawn.
            topValue=Math.pow(10, Math.floor(log+1) );
        }

        int height=getSize().height-6;
        double scale=(double)height / topValue;

        // Show the values
        g.drawString("Cur:" + Util.format(values[valuesPos],5,'0') + " " + unitText, xMax + 5, getSize().height / 2 + textHeight/4);
        g.drawString("Max:" + Util.format(maxValue,5,'0') + " " + unitText, xMax + 5, textHeight*2);


        int lastx=xMax;
        int lasty=getSize().height-2;

        // Draw the green bottom and top lines
        g.setColor(Color.green);
        g.drawLine(2, height, lastx, height);
        g.drawLine(2, 2, lastx, 2);

        // Draw history
        for(int i=0; i<MAX_NUM_VALUES; i++){
            // Walks backwards from the newest sample, which sits at xMax. The index wraps to the
            // end of the buffer below 0.
            int buffPos=valuesPos - i;
            if(buffPos < 0) buffPos=buffPos+MAX_NUM_VALUES;

            // x on the display:
            int x=xMax - (int)(i*inc);

            g.setColor(getForeground());
            try{
                float v=values[buffPos];

                int y=(int)(scale*v);
                if(drawingType == BAR_TYPE){
                    // Each bar spans from this sample's x to the newer sample's x. The first one,
                    // at xMax, has width 0.
                    g.drawRect(x, height - y,  lastx - x,  y);
                    lastx=x;
                }
                else if(drawingType == FILLED_TYPE){
                    g.fillRect(x, height - y, lastx - x,  y);
                    lastx=x;
                }
                else if(drawingType == LINE_TYPE){
                    // The first segment starts at the bottom-right corner.
                    g.drawLine(lastx, lasty, x,  height - y); // oblyque lines

                    lastx=x;
                    lasty=height - y;
                }

            }catch(Exception e){
                System.err.println("Error:" + e.toString() + "  i="+i + "   valuesPos="+valuesPos + "   buffPos="+buffPos);
            }
        }

        // partial grid
        for(int i=1; i<10; i++){
            int y=(int)((float)height/10f * i);
            for(int x=xMin+5; x<xMax; x+=10) g.drawLine(x, y, x+2, y);
        }

        // Max border (top) value:
        Font tmpFont=g.getFont();
        g.setFont( new Font("Dialog", Font.PLAIN, 10) );
        g.drawString("" + topValue,xMax + 5, 9);
        g.drawString("0",xMax + 5, getSize().height - 2);
        g.setFont(tmpFont);
     }


    /**
     * Test mode generates random values
     * @param b if true the test mode is enabled
     */
     public void setTestMode(boolean b){
         testMode=b;
     }

     /**
      * Use to allow to modify the measure unit. The method divides all the history
      * by the desired factor.
      * @param factor
      */
     public void changeUnit(float factor, String text){
        changing=true;
        for(int i=0; i<values.length; i++){
            // factor must not be 0. Float division by zero turns values into Infinity or NaN.
            values[i]/=factor;
        }
        unitText=text;
        changing=false;
    }

    public String getUnitText(){
        return unitText;
    }

    /**
     * Moves to the next history slot and stores the current value there.
     */
    public void shiftHistory(){
        int pos=valuesPos+1;
        if(pos >= MAX_NUM_VALUES) pos=0;
        // Writes the latest value set. Without a new setValue, the same value is repeated each
        // tick.
        values[pos]=newValue;
        valuesPos=pos;
    }

    public double log(double value, double base) {
        return Math.log(value) / Math.log(base);
    }

    public void setDrawStyle(int n){
        drawingType=n;
    }

    /**
     * Thread runnable method.
     */
   public void run(){
        while(true){
            try{
                if(testMode){
                    // Random walk with steps in [-3, 3), clamped at 0.
                    testValue=testValue + random.nextFloat() *6f -3f;
                    if(testValue < 0) testValue=0;
                    setValue(testValue);
                }
                if(!changing){
                    repaint();
                    shiftHistory();
                }
                Thread.sleep(150);
            }catch(InterruptedException e){
                return; // interrupting the history thread ends it
            }catch(Exception e){}
        }
   }

    /**
     * Sets the value and prints the given scale
     * @param n
     */
    public void setValue(int n, String scale){
        newValue=n;
        System.out.println("change scale to:"+scale);
    }

    public void setValue(int n){
        newValue=n;
    }

    /**
     * Sets the value; the scale is ignored
     * @param f
     */
    public void setValue(float f, String scale){
        newValue=f;
    }

    public void setValue(float f){
        newValue=f;
    }

    /**
     * Execute as main
     */
    public static void main(String args[]){
        try{
            JFrame frame=new JFrame("test");
            frame.setSize(new Dimension(600, 200));
            frame.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e){
                    System.exit(0);
                }
            });

            GraphicHistory hist=new GraphicHistory();
            hist.setBackground(new Color(153, 204, 255));

            hist.setTestMode(true);

            frame.getContentPane().add(hist);
            frame.show();

        }catch(Exception e){
            System.err.println("main error:" + e.toString() + "\n" + Util.getStackTrace(e));
        }
    }

}
