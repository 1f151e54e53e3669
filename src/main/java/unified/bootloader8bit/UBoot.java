package unified.bootloader8bit;

import unified.MVController.MVController;

/**
 * The PIC10/PIC12/PIC16/PIC18 architecture: this application holds no bootloader for it.
 */
public class UBoot extends MVController {
}
