/*
 * Timeout exception that keeps whatever bytes arrived before a read timed out and lists them as
 * hex in its details.
 */
package unified.bootloader16bit;

public class TimeoutException extends DetailedException {
    
    private static final String SUMMARY = "Communications timed out.";
    
    private final byte[] partialResponse;
    
    public TimeoutException() {
        // Passes an empty array, which selects the "no data was received" details.
        this(new byte[0]);
    }

    public TimeoutException(byte[] partialResponse) {
        super(SUMMARY, createDetails(partialResponse));
        // A null argument is stored as an empty array, so getPartialResponse never returns null.
        this.partialResponse = partialResponse == null ? new byte[0] : partialResponse;
    }

    private static boolean isResponseEmpty(byte[] partialResponse) {
        return partialResponse == null || partialResponse.length == 0;
    }
    
    private static String createDetails(byte[] partialResponse) {
        if (isResponseEmpty(partialResponse)) {
            return "Communications timed out during a read.  No data was received.";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : partialResponse) {
            // %x on a byte prints its unsigned two-digit form, so -1 appears as 0xff.
            sb.append(String.format("0x%x ", b));
        }
        return "Communications timed out during a read.  The following data was received before the timeout: " + "\n" + sb.toString() + " <END>\n";
    }

    public byte[] getPartialResponse() {
        return partialResponse;
    }
}
