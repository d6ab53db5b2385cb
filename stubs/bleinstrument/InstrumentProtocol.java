package bleinstrument;

/**
 * Stand-in part: the command protocol of a {@link GasInstrument}, the firmware side of the frames
 * that the app writes to the custom characteristic.
 */
public interface InstrumentProtocol {

    /**
     * @return the length of the whole frame that starts the received bytes, -1 while too few bytes
     * have arrived to know it, or 0 when they do not start a frame
     */
    int frameLength(byte[] received, int count);

    /**
     * @return the reply frame to one whole request frame, or null when the instrument sends none
     */
    byte[] answer(byte[] frame);
}
