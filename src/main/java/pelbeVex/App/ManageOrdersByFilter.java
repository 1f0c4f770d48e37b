package pelbeVex.App;

/**
 * Saved orders of one customer or one day, opened from ManageOrders; the order details work as
 * there.
 */
public class ManageOrdersByFilter extends ManageOrders {
}
