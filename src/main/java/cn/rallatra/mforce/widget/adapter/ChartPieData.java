package cn.rallatra.mforce.widget.adapter;

/**
 * Gson target for one pie slice. amount must parse as an integer.
 */
class ChartPieData {
	// Not a slice value: Gson leaves it alone, as it did the outer reference of an inner class.
	transient final ChartPie owner;

	String amount;
	String grouping;
	String productName;

	private ChartPieData(ChartPie owner) {
		this.owner = owner;
	}

	public String getAmount() {
		return amount;
	}

	public String getGrouping() {
		return grouping;
	}

	public String getProductName() {
		return productName;
	}
}
