package unnamed;

/** SS's device-information helper; SS calls none of its members. */
public class DeviceInfoHelper {
}
