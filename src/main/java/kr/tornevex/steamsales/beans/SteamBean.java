/*
 * A data holder for one sale row, with prices and percents kept as the page's display strings. Two
 * getters turn those strings into numbers. When the parser finds a second "meh" discount, it
 * clears isBestPrice and stores that percent in discountPercent, while bestDiscountPercent keeps
 * the main one.
 */
package kr.tornevex.steamsales.beans;

public class SteamBean {

	private String imageUrl;
	private String title;

	private String bestDiscountPercent;
	private String bestDiscountPrice;

	private String discountPercent;
	private String discountPrice;

	private String comparePrice;

	private String originalPrice;
	private String discountOriginalPrice;

	private String discountGraphImageUrl;

	/**
	 * Defaults to true; the parser sets it to false only when a "meh" discount block is present.
	 */
	private boolean isBestPrice = true; // comparePrice
	
	private boolean isDLC = false; // DLC 여부

	private String link;
	
	/**
	 * Taken from the anchor name "app_N" or "sub_N"; stays 0 when the name has neither prefix.
	 */
	private int id;
	
	private String discountMSG;
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDiscountPercent() {
		return discountPercent;
	}

	/**
	 * Prefers discountPercent and falls back to bestDiscountPercent, then strips minus and percent
	 * signs, so "-75%" gives 75. Any other character makes parseInt throw, and if both fields are
	 * null, replaceAll throws NullPointerException.
	 */
	public int getDiscountPercentForInteger() {
		String strPercent = discountPercent != null ? discountPercent : bestDiscountPercent;
		String percent = strPercent.replaceAll("-", "").replaceAll("\\%", "");
		return Integer.parseInt(percent);
	}
	
	public void setDiscountPercent(String discountPercent) {
		this.discountPercent = discountPercent;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}
	
	/**
	 * Strips only dollar signs, so "$9.99" gives 9.99f; commas or other currency symbols make
	 * parseFloat throw. The parser sets discountPrice only when the plain price span exists, so a
	 * null value here throws NullPointerException.
	 */
	public float getDiscountPriceForFloat() {
		String price = discountPrice.replaceAll("\\$", "");
		return Float.parseFloat(price);
	}
	
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getDiscountGraphImageUrl() {
		return discountGraphImageUrl;
	}

	public void setDiscountGraphImageUrl(String discountGraphImageUrl) {
		this.discountGraphImageUrl = discountGraphImageUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean isBestPrice() {
		return isBestPrice;
	}

	public void setIsBestPrice(boolean isBestPrice) {
		this.isBestPrice = isBestPrice;
	}

	public String getBestDiscountPercent() {
		return bestDiscountPercent;
	}

	public void setBestDiscountPercent(String bestDiscountPercent) {
		this.bestDiscountPercent = bestDiscountPercent;
	}

	public String getBestDiscountPrice() {
		return bestDiscountPrice;
	}

	public void setBestDiscountPrice(String bestDiscountPrice) {
		this.bestDiscountPrice = bestDiscountPrice;
	}

	public String getComparePrice() {
		return comparePrice;
	}

	public void setComparePrice(String comparePrice) {
		this.comparePrice = comparePrice;
	}

	public String getDiscountOriginalPrice() {
		return discountOriginalPrice;
	}

	public void setDiscountOriginalPrice(String discountOriginalPrice) {
		this.discountOriginalPrice = discountOriginalPrice;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public boolean isDLC() {
		return isDLC;
	}

	public void setIsDLC(boolean isDLC) {
		this.isDLC = isDLC;
	}

	public String getDiscountMSG() {
		return discountMSG;
	}

	public void setDiscountMSG(String discountMSG) {
		this.discountMSG = discountMSG;
	}

}
