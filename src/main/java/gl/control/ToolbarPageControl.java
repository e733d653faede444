package gl.control;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * arrow button paging the rows of a CustomToolBar; direction is a SwingConstants value (EAST, WEST)
 */
public class ToolbarPageControl extends BasicArrowButton {

    public ToolbarPageControl(int direction) {
        super(direction);
    }
}
