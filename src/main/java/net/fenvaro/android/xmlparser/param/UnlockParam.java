/*
 * Holds the settings of an unlock prompt: three coin amounts, three lines of content text, and an
 * image resource and a label for each of the unlock and watch-video buttons. Values are gathered
 * with the chained Builder and handed to the private constructor by builder(), which is the only
 * way to create an instance. The setters let any value change afterwards. Nothing here checks the
 * coin amounts or texts, so negative coins, zero resource ids and null strings are kept as given.
 */
package net.fenvaro.android.xmlparser.param;

public class UnlockParam {

    /**
     * The only constructor overwrites every field from the Builder. An object built with no
     * Builder calls therefore holds defaultCoin 5, currentCoin -1 and saleCoin 50, not these
     * initial values.
     */
    private int m_defaultCoin = -1;
    private int m_currentCoin = 5;
    private int m_saleCoin = 50;
    /**
     * The three content strings stay null unless the matching Builder call set them.
     */
    private String m_contentLine1;
    private String m_contentLine2;
    private String m_contentLine3;
    /**
     * The resource ids are 0 unless they were set through the Builder.
     */
    private int m_unlockButtonImageResources;
    private String m_unlockButtonText;
    private int m_watchVideoButtonImageResources;
    private String m_watchVideoButtonText;

    /**
     * Copies each Builder field once. Later Builder calls do not reach an object already built, so
     * one Builder can produce several independent instances.
     */
    private UnlockParam(Builder builder) {
        m_defaultCoin = builder.m_defaultCoin;
        m_currentCoin = builder.m_currentCoin;
        m_saleCoin = builder.m_saleCoin;
        m_contentLine1 = builder.m_contentLine1;
        m_contentLine2 = builder.m_contentLine2;
        m_contentLine3 = builder.m_contentLine3;
        m_unlockButtonImageResources = builder.m_unlockButtonImageResources;
        m_unlockButtonText = builder.m_unlockButtonText;
        m_watchVideoButtonImageResources = builder.m_watchVideoButtonImageResources;
        m_watchVideoButtonText = builder.m_watchVideoButtonText;
    }


    /**
     * Holds the Builder's value, which is -1 if currentCoin was never called.
     */
    public int getCurrentCoin() {
        return m_currentCoin;
    }

    public void setCurrentCoin(int currentCoin) {
        m_currentCoin = currentCoin;
    }

    public int getDefaultCoin() {
        return m_defaultCoin;
    }

    public void setDefaultCoin(int defaultCoin) {
        m_defaultCoin = defaultCoin;
    }

    public int getSaleCoin() {
        return m_saleCoin;
    }

    public void setSaleCoin(int saleCoin) {
        m_saleCoin = saleCoin;
    }

    public String getContentLine1() {
        return m_contentLine1;
    }

    public void setContentLine1(String contentLine1) {
        m_contentLine1 = contentLine1;
    }

    public String getContentLine2() {
        return m_contentLine2;
    }

    public void setContentLine2(String contentLine2) {
        m_contentLine2 = contentLine2;
    }

    public String getContentLine3() {
        return m_contentLine3;
    }

    public void setContentLine3(String contentLine3) {
        m_contentLine3 = contentLine3;
    }

    public int getUnlockButtonImageResources() {
        return m_unlockButtonImageResources;
    }

    public void setUnlockButtonImageResources(int unlockButtonImageResources) {
        m_unlockButtonImageResources = unlockButtonImageResources;
    }

    public String getUnlockButtonText() {
        return m_unlockButtonText;
    }

    public void setUnlockButtonText(String unlockButtonText) {
        m_unlockButtonText = unlockButtonText;
    }

    public int getWatchVideoButtonImageResources() {
        return m_watchVideoButtonImageResources;
    }

    public void setWatchVideoButtonImageResources(int watchVideoButtonImageResources) {
        m_watchVideoButtonImageResources = watchVideoButtonImageResources;
    }

    public String getWatchVideoButtonText() {
        return m_watchVideoButtonText;
    }

    public void setWatchVideoButtonText(String watchVideoButtonText) {
        m_watchVideoButtonText = watchVideoButtonText;
    }

    /**
     * Every method except builder() stores one value and returns this, so calls chain in any order
     * and a repeated call keeps the last value.
     */
    public static class Builder {
        /**
         * These are the values used when the matching method is never called.
         */
        private int m_defaultCoin = 5;
        private int m_currentCoin = -1;
        private int m_saleCoin = 50;

        private String m_contentLine1;
        private String m_contentLine2;
        private String m_contentLine3;

        private int m_unlockButtonImageResources;
        private String m_unlockButtonText;
        private int m_watchVideoButtonImageResources;
        private String m_watchVideoButtonText;

        public Builder defaultCoin(int coin) {
            m_defaultCoin = coin;
            return this;
        }

        public Builder currentCoin(int coin) {
            m_currentCoin = coin;
            return this;
        }

        public Builder saleCoin(int coin) {
            m_saleCoin = coin;
            return this;
        }

        public Builder contentLine1(String contentLine1) {
            this.m_contentLine1 = contentLine1;
            return this;
        }

        public Builder contentLine2(String contentLine2) {
            this.m_contentLine2 = contentLine2;
            return this;
        }

        public Builder contentLine3(String contentLine3) {
            this.m_contentLine3 = contentLine3;
            return this;
        }

        public Builder unlockButtonImageResources(int unlockButtonImageResources) {
            this.m_unlockButtonImageResources = unlockButtonImageResources;
            return this;
        }

        public Builder watchVideoButtonImageResources(int watchVideoButtonImageResources) {
            this.m_watchVideoButtonImageResources = watchVideoButtonImageResources;
            return this;
        }

        public Builder unlockButtonText(String unlockButtonText) {
            this.m_unlockButtonText = unlockButtonText;
            return this;
        }

        public Builder watchVideoButtonText(String watchVideoButtonText) {
            this.m_watchVideoButtonText = watchVideoButtonText;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new UnlockParam holding the Builder's
         * current values.
         */
        public UnlockParam builder() {
            return new UnlockParam(this);
        }
    }
}
