package unnamed;

/** One of the bank's Android products (name and link), stored as JSON by SS. */
public class ProductItem {
    private String productName;
    private String productUrl;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }
}
