/*
 * Turns one server feed into lists of entities. A parser is built around a url. Each get method
 * passes a feed prefix to getRows, which downloads the whole answer, parses it with DOM and
 * flattens every row into a map of element name to text. The get method then copies map values
 * into a fresh entity per row, keeping document order. Nothing is cached between calls, so every
 * call downloads again, on the calling thread, and any failure surfaces as one of the declared
 * exceptions.
 */
package com.zentenia;

import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.entity.Banner_Entity;
import com.zentenia.entity.Category_Entity;
import com.zentenia.entity.Company_Entity;
import com.zentenia.entity.Country_Entity;
import com.zentenia.entity.Info_Entity;
import com.zentenia.entity.SearchResult_Entity;
import com.zentenia.entity.SubCategory_Entity;
import com.zentenia.utility.HttpUtils;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Downloads and parses the server's XML feeds, read as UTF-8:
 * <pre>
 * &lt;Rows&gt;
 *   &lt;Row&gt;&lt;ID&gt;7&lt;/ID&gt;&lt;Name&gt;...&lt;/Name&gt;&lt;LastChange&gt;...&lt;/LastChange&gt;&lt;LastChangeType&gt;1&lt;/LastChangeType&gt;&lt;/Row&gt;
 * &lt;/Rows&gt;
 * </pre>
 * One child element per field, named by C's field constants; besides these, LastChangeType
 * (1 new, 2 altered, 3 deleted), Approved (an ad's approval, "true"), Country and Code (a country).
 * A missing element leaves its field null. The url is a full address, or (when it does not start
 * with "http") the query of the feed whose address is held here.
 */
public class ContentParser {

	/**
	 * Feed prefixes ending in "?", so a query url is appended as is: with url "userid=5&type=2",
	 * getSearhcResult fetches SEARCHRESULT_URL followed by exactly that query.
	 */
	public static final String SUBCATEGORIES_URL = "http://classifieds.example/cms/Services/xmlSubCategories.aspx?";
	public static final String SEARCHRESULT_URL = "http://search-service.example/cms/Services/xmlSearchResult.aspx?";
	public static final String SEARCHADS_URL = "http://search-service.example/cms/Services/xmlSearchAds.aspx?";
	public static final String COUNTRIES_URL = "http://classifieds.example/cms/Services/xmlCountries.aspx?";

	/**
	 * Element names read from rows alongside the shared ones taken from C.
	 */
	public static final String LASTCHANGETYPE = "LastChangeType";
	public static final String APPROVED = "Approved";
	public static final String COUNTRY = "Country";
	public static final String CODE = "Code";

	/**
	 * Set once at construction; on every call it decides whether a feed prefix is used.
	 */
	private String url;

	public ContentParser(String url) {
		this.url = url;
	}

	/** The feed's rows, each as element name to text. */
	private ArrayList<HashMap<String, String>> getRows(String feedUrl) throws IOException, ParserConfigurationException, SAXException {
		// A url beginning with "http" always wins over the prefix, so a full address also works
		// with the prefixed getters. With the empty prefix of getRows(), a bare query has no
		// protocol, and new URL throws MalformedURLException, which is an IOException.
		String address = url.startsWith("http") ? url : feedUrl + url;
		// The parser is given characters through a StringReader, so any encoding named in the XML
		// declaration has no effect; the bytes are already decoded as UTF-8.
		String xml = HttpUtils.convertStreamToUTF8String(new URL(address).openStream());
		// getElementsByTagName matches at any depth, in document order, so list order follows the
		// feed. An answer without such elements gives an empty list, not an error.
		NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName(C.ROW);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < rows.getLength(); i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			// Only element children count, so whitespace text between fields is skipped.
			// getTextContent joins all text below a field, which flattens nested markup. A
			// repeated element overwrites the earlier one: <ID>7</ID><ID>8</ID> leaves ID as "8".
			for (Node field = rows.item(i).getFirstChild(); field != null; field = field.getNextSibling())
				if (field.getNodeType() == Node.ELEMENT_NODE)
					row.put(field.getNodeName(), field.getTextContent());
			list.add(row);
		}
		return list;
	}

	/**
	 * Uses no prefix, so getCompanies, getCategories, getBanners and getInfoContents need a parser
	 * built with a full address.
	 */
	private ArrayList<HashMap<String, String>> getRows() throws IOException, ParserConfigurationException, SAXException {
		return getRows("");
	}

	/**
	 * Each field is copied straight across; C.LONGTITUDE fills longitude through setLongitude.
	 */
	public ArrayList<Company_Entity> getCompanies() throws IOException, ParserConfigurationException, SAXException {
		ArrayList<Company_Entity> list = new ArrayList<Company_Entity>();
		for (HashMap<String, String> row : getRows()) {
			Company_Entity e = new Company_Entity();
			e.setCompany_id(row.get(C.ID));
			e.setCompany_Name(row.get(C.NAME));
			e.setDetails(row.get(C.DETAILS));
			e.setLogo(row.get(C.LOGO));
			e.setPhone(row.get(C.PHONE));
			e.setEmail(row.get(C.EMAIL));
			e.setWebsite(row.get(C.WEBSITE));
			e.setFacebook(row.get(C.FACEBOOK));
			e.setTwitter(row.get(C.TWITTER));
			e.setInstegram(row.get(C.INSTEGRAM));
			e.setLatitude(row.get(C.LATITUDE));
			e.setLongitude(row.get(C.LONGTITUDE));
			e.setEntry_Date(row.get(C.ENTRYDATE));
			e.setLastChange(row.get(C.LASTCHANGE));
			e.setLastChangeType(row.get(LASTCHANGETYPE));
			list.add(e);
		}
		return list;
	}

	/**
	 * Only the id, name, picture, dates and change type are copied; the entity's company id is
	 * left null.
	 */
	public ArrayList<Category_Entity> getCategories() throws IOException, ParserConfigurationException, SAXException {
		ArrayList<Category_Entity> list = new ArrayList<Category_Entity>();
		for (HashMap<String, String> row : getRows()) {
			Category_Entity e = new Category_Entity();
			e.setCategory_id(row.get(C.ID));
			e.setCategory_Name(row.get(C.NAME));
			e.setPhoto(row.get(C.PICTURE));
			e.setEntry_Date(row.get(C.ENTRYDATE));
			e.setLastChange(row.get(C.LASTCHANGE));
			e.setLastChangeType(row.get(LASTCHANGETYPE));
			list.add(e);
		}
		return list;
	}

	public ArrayList<SubCategory_Entity> getSubCategories() throws IOException, ParserConfigurationException, SAXException {
		ArrayList<SubCategory_Entity> list = new ArrayList<SubCategory_Entity>();
		// Uses the subcategory prefix; C.CATEGORYID ties each subcategory to its parent category.
		for (HashMap<String, String> row : getRows(SUBCATEGORIES_URL)) {
			SubCategory_Entity e = new SubCategory_Entity();
			e.setSubCategory_id(row.get(C.ID));
			e.setCategory_id(row.get(C.CATEGORYID));
			e.setSubCategory_Name(row.get(C.NAME));
			e.setPhoto(row.get(C.PICTURE));
			e.setEntry_Date(row.get(C.ENTRYDATE));
			e.setLastChange(row.get(C.LASTCHANGE));
			e.setLastChangeType(row.get(LASTCHANGETYPE));
			list.add(e);
		}
		return list;
	}

	/**
	 * Type and dates are copied as text, and no date check filters rows here, so banners are
	 * returned whatever their start or expiry.
	 */
	public ArrayList<Banner_Entity> getBanners() throws IOException, ParserConfigurationException, SAXException {
		ArrayList<Banner_Entity> list = new ArrayList<Banner_Entity>();
		for (HashMap<String, String> row : getRows()) {
			Banner_Entity e = new Banner_Entity();
			e.setBanner_id(row.get(C.ID));
			e.setType(row.get(C.TYPE));
			e.setImage(row.get(C.IMAGE));
			e.setFull_Image(row.get(C.FULL_IMAGE));
			e.setPhone(row.get(C.PHONE));
			e.setEmail(row.get(C.EMAIL));
			e.setWebsite(row.get(C.WEBSITE));
			e.setLatitude(row.get(C.LATITUDE));
			e.setLongitude(row.get(C.LONGTITUDE));
			e.setEntry_Date(row.get(C.ENTRYDATE));
			e.setStart_Date(row.get(C.STARTDATE));
			e.setExpiry_Date(row.get(C.EXPIRYDATE));
			e.setLastChange(row.get(C.LASTCHANGE));
			e.setLastChangeType(row.get(LASTCHANGETYPE));
			list.add(e);
		}
		return list;
	}

	/** Personal, market, special offer, own and (query "id=..") search ads. */
	public ArrayList<Advertisement_Entity> getAdvertisment() throws IOException, ParserConfigurationException, SAXException {
		ArrayList<Advertisement_Entity> list = new ArrayList<Advertisement_Entity>();
		// Email, website, social links, coordinates and small logo are not copied, so they stay
		// null. Approval comes from the Approved element, and no change type is read.
		for (HashMap<String, String> row : getRows(SEARCHADS_URL)) {
			Advertisement_Entity e = new Advertisement_Entity();
			e.setId(row.get(C.ID));
			e.setUser_id(row.get(C.USERID));
			e.setCompany_id(row.get(C.COMPANYID));
			e.setCategory_id(row.get(C.CATEGORYID));
			e.setSubCategory_id(row.get(C.SUBCATEGORYID));
			e.setDescription(row.get(C.DISCRIPTION));
			e.setPrice(row.get(C.PRICE));
			e.setPhone(row.get(C.PHONE));
			e.setFile_name1(row.get(C.FILENAME1));
			e.setFile_name2(row.get(C.FILENAME2));
			e.setFile_name3(row.get(C.FILENAME3));
			e.setFile_name4(row.get(C.FILENAME4));
			e.setSold(row.get(C.SOLD));
			e.setApproved(row.get(APPROVED));
			e.setEntry_Date(row.get(C.ENTRYDATE));
			e.setLastChange(row.get(C.LASTCHANGE));
			list.add(e);
		}
		return list;
	}

	/** The user's saved searches (query "userid=..&type=2"). */
	public ArrayList<SearchResult_Entity> getSearhcResult() throws IOException, ParserConfigurationException, SAXException {
		ArrayList<SearchResult_Entity> list = new ArrayList<SearchResult_Entity>();
		for (HashMap<String, String> row : getRows(SEARCHRESULT_URL)) {
			SearchResult_Entity e = new SearchResult_Entity();
			e.setId(row.get(C.ID));
			e.setCategory_id(row.get(C.CATEGORYID));
			e.setSubCategory_id(row.get(C.SUBCATEGORYID));
			e.setKeyword1(row.get(C.KEYWORD1));
			e.setKeyword2(row.get(C.KEYWORD2));
			e.setKeyword3(row.get(C.KEYWORD3));
			e.setNotify(row.get(C.NOTIFY));
			e.setEntry_Date(row.get(C.ENTRYDATE));
			list.add(e);
		}
		return list;
	}

	public ArrayList<Country_Entity> getCountryContents() throws IOException, ParserConfigurationException, SAXException {
		ArrayList<Country_Entity> list = new ArrayList<Country_Entity>();
		// Only the Country and Code elements are read; a row missing either leaves that field
		// null.
		for (HashMap<String, String> row : getRows(COUNTRIES_URL)) {
			Country_Entity e = new Country_Entity();
			e.setCountry(row.get(COUNTRY));
			e.setCode(row.get(CODE));
			list.add(e);
		}
		return list;
	}

	/** The first row's contact details, or null when the answer has no row. */
	public Info_Entity getInfoContents() throws IOException, ParserConfigurationException, SAXException {
		ArrayList<HashMap<String, String>> rows = getRows();
		if (rows.isEmpty())
			return null;
		// Rows after the first are ignored.
		Info_Entity e = new Info_Entity();
		e.setPhone(rows.get(0).get(C.PHONE));
		e.setEmail(rows.get(0).get(C.EMAIL));
		e.setWebsite(rows.get(0).get(C.WEBSITE));
		e.setTwitter(rows.get(0).get(C.TWITTER));
		e.setFacebook(rows.get(0).get(C.FACEBOOK));
		return e;
	}
}
