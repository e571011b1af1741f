package cn.fenvaro.tools.soundmeter.models;

/**
 * One point of MySpectrumView: height is its y, width its x.
 */
public class SpectrumModel {
    private float height;
    private float width;

    public SpectrumModel(float height, float width) {
        this.height = height;
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
