package dev.belrono;

/**
 * Implemented by screens that can show the outcome of a command.
 */
public interface StatusScreen {

    /**
     * Reports the outcome of a command to the screen.
     *
     * @param message the status message to show
     * @param ok      {@code true} when the command succeeded
     */
    void setStatus(String message, boolean ok);
}
