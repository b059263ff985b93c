package unnamed;

/**
 * Stand-in for the AdMob ad request and its builder, which no registry here serves.
 */
public class AdLoadRequest {
    public static class Builder {
        public AdLoadRequest build() {
            return new AdLoadRequest();
        }
    }
}
