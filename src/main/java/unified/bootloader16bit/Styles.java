/*
 * JavaFX style constants: inline CSS that gives text fields an error or a valid background, and
 * the colour used for valid text.
 */
package unified.bootloader16bit;

import javafx.scene.paint.Color;

/**
 * Styles for javafx text elements.
 */
public class Styles {

    private Styles() {
    }

    public static final class TextField {

        private TextField() {
        }

        public static final String ERROR = "-fx-control-inner-background: lightpink";
        public static final String VALID = "-fx-control-inner-background: white";
    }

    public static final class Text {

        private Text() {
        }
        public static final Color VALID = Color.GRAY;
    }
}
