package upload;

/**
 * Outcome of one upload: whether the server said ok, how many events went out, how many remain.
 */
public class UploadResult {
    private final boolean success;
    private final int uploadedCount;
    private final long remainingCount;

    public UploadResult(boolean success, int uploadedCount, long remainingCount) {
        this.success = success;
        this.uploadedCount = uploadedCount;
        this.remainingCount = remainingCount;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getUploadedCount() {
        return uploadedCount;
    }

    public long getRemainingCount() {
        return remainingCount;
    }
}
