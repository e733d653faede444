package gl.control;

import gl.panel.GraphicPanel;
import gl.utilities.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Undecorated frame that shows an image with a Hide button. When a positive time is passed to the
 * constructor, it fades out and hides itself on its own thread.
 */
public class GLSplashScreen extends JFrame implements Runnable{	
	private Image background;
	private GraphicPanel gPanel;
	private JLabel label;
	private JPanel panel;
	private JPanel contPanel;
	private JButton closeButton;
	private int fadeOutSec;
	private float currentOpacity = 1f;
	/**
	 * Volatile because the fade thread reads it while the Hide button and setVisible(false) clear
	 * it on the event thread. Clearing it ends the fade loop at its next check.
	 */
	private volatile boolean running=false;
	
	/**
	 * Creates a new instance of SplashScreen with background image.
	 * If t is positive a thread fading out the window over t seconds is started.
	 */	
	public GLSplashScreen(String title, Image im, int t){
		this(title, im);
		fadeOutSec=t;
		// With t of zero or less no thread starts, so the window stays until Hide is pressed or it
		// is hidden by code.
		if(t>0)new Thread(this).start();
	}	
	
	/**
	 * Creates a new instance of SplashScreen with background image
	 */
	public GLSplashScreen(String title, Image im) {
		super(title);
		
		background = im;
		setUndecorated(true);
		
		
		getContentPane().setLayout(new BorderLayout());
		
		contPanel = new JPanel(new BorderLayout());
		contPanel.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		
		
		gPanel=new GraphicPanel();
		gPanel.setDrawMode(GraphicPanel.STRECH);
		gPanel.setImage(background);
		// With a null image no preferred size is set here, so pack() sizes the frame from the
		// button row and border alone.
		if(background!=null)gPanel.setPreferredSize(new Dimension(background.getWidth(getContentPane()),
										   background.getHeight(getContentPane())) );

		contPanel.add(gPanel, BorderLayout.CENTER);
		
		panel = new JPanel(new GridBagLayout());			
		
		closeButton = new JButton("Hide");
		closeButton.setFont(new Font("Dialog",Font.BOLD,10));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
					running=false;
					hide();
					dispose();
			}
		});

		GridBagConstraints gridBagConstraints= new GridBagConstraints();

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weightx = 0.25;
		gridBagConstraints.insets = new Insets(0, 2, 0, 2);					
		panel.add(closeButton, gridBagConstraints);		
		contPanel.add(panel, java.awt.BorderLayout.SOUTH);
		

		getContentPane().add(contPanel, java.awt.BorderLayout.CENTER);
		

		pack();
		
		gPanel.repaint();
		
		//Center the window
		WindowUtils.centerWindow(this);
        
	}
	
	
	/**
	 * setVisible() override.
	 * Shows or hides the window; hiding stops any running fade-out.
	 */		
	public void setVisible(boolean b){		
		super.setVisible(b);	
		if(!b)running=false;
	}
	
	
	/**
	 * The running method: fades the window out step by step, then hides it
	 */		
	public void run(){
		running=true;
		// Number of 100 ms steps over fadeOutSec, and the opacity lost per step. Example: 3
		// seconds gives 30 ticks and a step of about 0.033.
		float tick=fadeOutSec/0.1f;
		float opacStep=1f/tick;
		while(tick>0 && running){			
			try{
				tick--;
				currentOpacity-=opacStep;
				// Runs on the fade thread, not the event thread.
				setOpacity(this,currentOpacity);
				Thread.sleep(100);				
			}catch(Exception e){}						
		}
		// Reached both when the ticks run out and when running was cleared, so the window always
		// ends hidden.
		setVisible(false);
	}				
	
	/**
	 * Use reflection to call setWindowOpacity in com.sun.awt.AWTUtilities and 
	 * set the opacity of the window passed in. Failures are ignored.
	 */
	public void setOpacity(Window window, float v) {
		try {
			// Looked up by reflection so the class still loads and runs where AWTUtilities is
			// absent. Then opacity simply stays unchanged, and the fade only delays the hide.
			final Class<?> awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities");
			final Method mSetWindowOpacity = awtUtilitiesClass.getMethod("setWindowOpacity", Window.class, float.class);
			mSetWindowOpacity.invoke(null, window, v);
		} catch (NoSuchMethodException ex) {
		} catch (SecurityException ex) {
		} catch (ClassNotFoundException ex) {
		} catch (IllegalArgumentException ex) {
		} catch (IllegalAccessException ex) {
		} catch (InvocationTargetException ex) {
		}
	}	
		
	
	/**
	 * Change background image url to show
	 * @param url
	 */
	public void setImageURL(URL url){
		gPanel.setImageURL(url);
	}

	/**
	 * Change background image to show
	 * @param im
	 */
	public void setImage(Image im){
		gPanel.setImage(im);
	}	

	
	/**
	 * main() for test purpose
	 */
	public static void main(String[] args){		
		Image im= new BufferedImage(300,200,BufferedImage.TYPE_INT_ARGB);
		
		GLSplashScreen ss=new GLSplashScreen("Test",im, -1);
		ss.setVisible(true);
	}	

}
