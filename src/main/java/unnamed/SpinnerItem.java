package unnamed;

/** A spinner entry: the label it shows and the code it stands for. */
public class SpinnerItem {

    private final String label;

    private final Object value;

    public SpinnerItem(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return label;
    }
}
