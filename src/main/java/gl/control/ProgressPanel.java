/*
 * A Swing panel that shows one row holding a message label, a min label, a progress bar, a max
 * label and a blank spacer, and lets callers set the bar's range, value and end labels and a
 * colored message. Two flags track visibility: `on` for the whole row and `infoOn` for the message
 * label alone. A value update re-shows the whole row if it was hidden, and a message update
 * re-shows only the message label, so hiding lasts only until the next update.
 */
package gl.control;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProgressPanel 
        extends javax.swing.JPanel 
{
        public static final String PROGRESS_EVENT = "PROGRESS_EVENT";
        public static final String PROGRESS_INFO = "PROGRESS_INFO";
        
        /**
         * Tracks whether min, max, bar and message are shown; starts true because every component
         * is visible when created.
         */
        private boolean on = true;
        /**
         * Tracks the message label alone: setOff clears both flags, while setInfoOff clears only
         * this one.
         */
        private boolean infoOn = true;
        
	private JLabel jLabel1;
	private JLabel jLabelInfo;
	private JLabel jLabelMax;
	private JLabel jLabelMin;
	private JProgressBar jProgressBar;
	
	/** Creates new form ProgressPanel */
	public ProgressPanel() {
            initComponents();
	}

	public void setMaximum( int maxValue ) {
            jProgressBar.setMaximum( maxValue );
	}

	public void setMinimum( int minValue ) {
            jProgressBar.setMinimum( minValue );
	}

	/**
	 * After setOff, a value update shows everything again, the message included, before moving the
	 * bar. The bar's model clamps values outside its range, so with range 0 to 100, setValue(150)
	 * shows 100.
	 */
	public void setValue( int value ) {
            
            if ( !on ) {
                setOn();
            }
            
            jProgressBar.setValue( value );
	}
        
        /**
         * Unlike the two-argument overload, this also echoes the text to standard output, and it
         * resets the color to black so a previous colored message's color does not carry over.
         */
        public void setMessage( String info ) {
            System.out.println( info );
            
            if ( !infoOn ) {
                setInfoOn();
            }
            
            jLabelInfo.setForeground( Color.black );
            jLabelInfo.setText( info );
        }
        
        /**
         * Re-shows only the message label if it was hidden; the bar and end labels keep their
         * current visibility.
         */
        public void setMessage( String info, Color color ) {
            
            if ( !infoOn ) {
                setInfoOn();
            }
            
            jLabelInfo.setForeground( color );
            jLabelInfo.setText( info );
        }
        
        /**
         * Same effect as setMessage(info) except that nothing is printed to standard output.
         */
        public void setInfo_( String info ) {
            this.setMessage( info, Color.black );
        }
        
	public void setMaxLabel( String maxLabel ) {
            jLabelMax.setText( maxLabel );
	}

	public void setMinLabel( String minLabel ) {
            jLabelMin.setText( minLabel );
	}

        public void setInfoOn() {
            jLabelInfo.setVisible( true );
            infoOn = true;
        }
        
        public void setInfoOff() {
            jLabelInfo.setVisible( false );
            infoOn = false;
        }
        
	/**
	 * Sets infoOn as well, so a later setMessage does not redo this work.
	 */
	public void setOn() {
            jLabelMin.setVisible( true );
            jLabelMax.setVisible( true );
            jProgressBar.setVisible( true );
            jLabelInfo.setVisible( true );
            
            on = true;
            infoOn = true;
	}

	public void setOff() {
            jLabelMin.setVisible( false );
            jLabelMax.setVisible( false );
            jProgressBar.setVisible( false );
            jLabelInfo.setVisible( false );
            
            on = false;
            infoOn = false;
	}
	
	/**
	 * Components sit in columns 0 to 4 of row 0: message, min, bar, max, spacer. The message label
	 * keeps the default relative gridx, which places it first. Only the message and the bar have
	 * weightx 0.5, so extra width is split evenly between them while min and max keep their
	 * preferred width.
	 */
	private void initComponents() {
            java.awt.GridBagConstraints gridBagConstraints;

            jLabelInfo = new JLabel();
            jLabelMin = new JLabel();
            jLabelMax = new JLabel();
            jProgressBar = new JProgressBar();
            jLabel1 = new JLabel();

            setLayout(new GridBagLayout());

            jLabelInfo.setText("Info");
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 0.5;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 0);
            add(jLabelInfo, gridBagConstraints);

            jLabelMin.setHorizontalAlignment(SwingConstants.RIGHT);
            jLabelMin.setText("min");
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 2);
            add(jLabelMin, gridBagConstraints);

            jLabelMax.setHorizontalAlignment(SwingConstants.LEFT);
            jLabelMax.setText("max");
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
            add(jLabelMax, gridBagConstraints);

            // The foreground color is the bar's fill color.
            jProgressBar.setForeground(Color.red);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 0.5;
            gridBagConstraints.weighty = 1.0;
            add(jProgressBar, gridBagConstraints);

            // A single space gives the trailing spacer label a nonzero preferred size.
            jLabel1.setText(" ");
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 4;
            gridBagConstraints.gridy = 0;
            add(jLabel1, gridBagConstraints);

	}
}
