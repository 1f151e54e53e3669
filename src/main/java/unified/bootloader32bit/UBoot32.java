package unified.bootloader32bit;

import unified.MVController.MVController;

/**
 * The PIC32/SAM architecture: this application holds no bootloader for it.
 */
public class UBoot32 extends MVController {
}
