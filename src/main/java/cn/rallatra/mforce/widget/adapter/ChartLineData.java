package cn.rallatra.mforce.widget.adapter;

/**
 * Gson target for one line point. amount stays text and ChartLine parses it.
 */
class ChartLineData {
	// Not a point value: Gson leaves it alone, as it did the outer reference of an inner class.
	transient final ChartLine owner;
	String amount;
	String productName;
	String grouping;

	private ChartLineData(ChartLine owner) {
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
