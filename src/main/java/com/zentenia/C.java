/*
 * Holds app-wide constants, namely the database name and path and the SQLite table and column
 * names, plus a few mutable static flags shared across screens. The flags are plain static
 * booleans written and read from several places; for example BannerDetail sets blView and
 * BaseActivityGroup.onPause reads blPhoto and blView.
 */
package com.zentenia;

public class C {

	public static final String TAG = "ZENTENIA";
	public static final String APPNAME= "Zentenia";
	public static final String DATABASE_NAME = "eletby";
	/**
	 * A fixed relative path built from the package name, so it has to change if the package does.
	 */
	public static final String DATABASE_PATH = "data/data/com.zentenia/databases/";

	/**
	 * When blPhoto or blView is true, BaseActivityGroup.onPause does not start the background
	 * timer; code that sets one before leaving for another app must clear it on return.
	 */
	public static boolean blPhoto=false;
	public static boolean blView=false;
	public static boolean blSponsored=false;
	//Table Names
	public static final String CATEGORIES_TABLE="Categories";
	/**
	 * Code refers to these constants by name while SQL sees only the string values, so changing a
	 * value here renames it for every caller but not in a database that already exists.
	 */
	public static final String SUBCATEGORIES_TABLE="SubCategories";
	public static final String LATESTCLIENTUPDATE_TABLE="LatestClientUpdate";
	
	public static final String SPONSOR_TABLE="Sponsor";
	public static final String SMSRANDOM="smsrandom";
	public static final String COMPANIES_TABLE="Companies";
	public static final String BANNER_TABLE="Banner";
	public static final String USER_TABLE = "User";
	public static final String PERSONALADS_TABLE = "Personal_Ads";
	public static final String MARKETADS_TABLE = "Market_Ads";	
	public static final String FAVORITE_TABLE = "Favorite_Ads";	
	public static final String SEARCHRESULT_TABLE = "SearchResult";
	public static final String SEARCHADS_TABLE = "Search_Ads";
	public static final String NUMVIED_TABLE = "NumViews";
	
	//Field Names
	public static final String STATUS = "status";
	/**
	 * As with the table names, only the string values reach SQL; a constant's name can differ from
	 * its value, as LONGTITUDE maps to "Longitude".
	 */
	public static final String USERID = "UserID";
	public static final String NAME = "Name";
	public static final String STARTDATE = "StartDate";
	public static final String ENTRYDATE = "EntryDate";
	public static final String EXPIRYDATE = "ExpiryDate";
	public static final String SOLD = "Sold";
	public static final String PRICE = "Price";
	public static final String COMPANYID = "CompanyID";
	public static final String EMAIL = "Email";
	public static final String PHONE = "Phone";
	public static final String IMAGE = "Image";
	public static final String DETAILS = "Details";
	public static final String DISCRIPTION = "Description";
	public static final String NOTIFY = "Notify";
	public static final String LATITUDE="Latitude";
	public static final String LONGTITUDE="Longitude";
	
	public static final String WEBSITE="Website";
	public static final String FACEBOOK="Facebook";
	public static final String TWITTER="Twitter";
	public static final String INSTEGRAM="Instegram";
	public static final String SEARCHID="SearchID";
	public static final String CATEGORYID="CategoryID";
	public static final String KEYWORD1="KeyWord1";
	public static final String KEYWORD2="KeyWord2";
	public static final String KEYWORD3="KeyWord3";
	
	public static final String TABLENAME="TableName";
	public static final String ROW="Row";
	public static final String LASTCHANGE="LastChange";
	public static final String SUBCATEGORYID="SubCategoryID";
	
	public static final String ID="ID";
	public static final String TYPE="Type";
	/**
	 * Also used by BannerDetail as the intent extra key for the banner's HTML content.
	 */
	public static final String FULL_IMAGE="Full_Image";
	public static final String FILENAME1="File_Name1";
	public static final String FILENAME2="File_Name2";
	public static final String FILENAME3="File_Name3";
	public static final String FILENAME4="File_Name4";
	public static final String LOGO="Logo";
	public static final String PICTURE="Picture";
	public static final String OFFER="Offer";
	public static final String CHANGEDATE="ChangeDate";
	public static final String NUMVIEWD="NumViewd";
	
}
