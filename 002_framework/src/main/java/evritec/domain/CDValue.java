/*
 * Holds one CD catalog entry as plain bean properties: ids with display names for the CD, artist
 * and category, two prices, and text fields for year and image. It has no logic; each setter
 * stores its argument and each getter returns it unchanged.
 */
package evritec.domain;

// CDカタログの一枚分
public class CDValue {
	// プロパティ
	int cdId;
	/**
	 * Fields have package access, so classes in evritec.domain can read and write them without the
	 * accessors.
	 */
	String title;
	int artistId;
	String artistName;
	int categoryId;
	String categoryName;
	double listPrice;
	double price;
	String year;
	String image;

	// アクセッサ
	public void setCdId(int cdId) {
		this.cdId = cdId;
	}
	public int getCdId() {
		return this.cdId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return this.title;
	}
	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}
	public int getArtistId() {
		return this.artistId;
	}
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
	public String getArtistName() {
		return this.artistName;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public int getCategoryId() {
		return this.categoryId;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryName() {
		return this.categoryName;
	}
	public void setListPrice(double listPrice) {
		this.listPrice = listPrice;
	}
	public double getListPrice() {
		return this.listPrice;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getPrice() {
		return this.price;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getYear() {
		return this.year;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getImage() {
		return this.image;
	}
}
