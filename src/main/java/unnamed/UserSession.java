package unnamed;

/**
 * The bindingStatus answer: whether the device's SIM is bound, and the mobile number bound to it.
 */
public class UserSession {
    private boolean active;
    private String mobileNumber;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
