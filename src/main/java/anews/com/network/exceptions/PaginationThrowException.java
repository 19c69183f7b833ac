package anews.com.network.exceptions;

/**
 * Thrown when a page request for the row at the given adapter position fails or is empty.
 */
public class PaginationThrowException extends RuntimeException {
    private final int mPosition;

    public PaginationThrowException(int adapterPosition) {
        super("pagination failed at " + adapterPosition);
        mPosition = adapterPosition;
    }

    public int getPosition() {
        return mPosition;
    }
}
