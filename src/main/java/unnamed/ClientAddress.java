package unnamed;

/**
 * The address ClientHelper.create hands to ClientHandle.of.
 */
public final class ClientAddress {
}
