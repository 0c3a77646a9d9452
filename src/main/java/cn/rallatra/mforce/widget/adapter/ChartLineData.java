package cn.rallatra.mforce.widget.adapter;

/**
 * Gson target for one line point. amount stays text and ChartLine parses it.
 */
class ChartLineData {
	final ChartLine owner;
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
