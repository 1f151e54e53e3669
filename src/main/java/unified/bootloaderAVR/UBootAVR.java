package unified.bootloaderAVR;

import unified.MVController.MVController;

/**
 * The AVR architecture: this application holds no bootloader for it.
 */
public class UBootAVR extends MVController {
}
