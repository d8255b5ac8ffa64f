package com.zentenia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.entity.Banner_Entity;
import com.zentenia.entity.Category_Entity;
import com.zentenia.entity.Company_Entity;
import com.zentenia.entity.SearchResult_Entity;
import com.zentenia.entity.Sponsor_Entity;
import com.zentenia.entity.SubCategory_Entity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Responsible for updating the local database with content that was downloaded from the server
 * and parsed to memory. Each content item carries the type of modification it was exposed to
 * (added, altered or deleted), and the local database is updated accordingly. The 'lastChange'
 * value of the first item of each list is stored in the LatestClientUpdate-table.
 */
public class ContentUpdater {
  private Context     context = null;
  /**
   * The caller owns this database; no method here closes it. Most methods synchronize on this
   * instance, which orders only calls made through the same ContentUpdater.
   */
  private SQLiteDatabase       db      = null;

  /**
   * Constructor to construct a new ContentUpdater.
   *
   * @param context
   *            The context used to read the download URLs.
   *
   * @param db
   *            The SQLiteDatabase which will be used by this class.
   */
  public ContentUpdater(Context context, SQLiteDatabase db) {
    // The context is used only to read the download URLs from string resources.
    this.context = context;
    this.db = db;
  }

  /**
   * Retrieve the latest update of a specific table.
   *
   * @param strTableName
   *              The name of the table in which to check for the ChangeDate.
   *
   * @return The latest change-date of the table with name 'strTableName'.
   */
  public synchronized String getChangeDate(String strTableName) {
    String strChangeDate = "";

    try {
      // String.valueOf turns a null table name into the text "null", which is then matched
      // literally. The method returns "" when no row matches or the query fails.
      Cursor cursor = db.rawQuery("select ChangeDate from LatestClientUpdate where TableName=?", new String[] { String.valueOf(strTableName) });

      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            strChangeDate = cursor.getString(0);
          }
        } finally {
          cursor.close();
        }
      }
    } catch (SQLException e) {
      Log.e(C.TAG, "An exception was thrown", e);
    }

    return strChangeDate;
  }

  /**
   * Update the 'changeDate'-parameter for the content of type
   * 'strTableName' in the LatestClientUpdate table.
   * </p>
   * The following values are passed for the parameter
   * <strong>strTableName</strong> by this class:<br>
   * - Companies<br>
   * - Categories<br>
   * - SubCategories<br>
   * - Sponsor<br>
   * - Banner<br>
   */
  public synchronized void updateLatestClientUpdate(String strChangeDate, String strTableName) {
    try {
      // This is an UPDATE only. If LatestClientUpdate has no row for strTableName, nothing is
      // written and getChangeDate keeps returning the old value.
      String sql = "Update LatestClientUpdate set ChangeDate = ? WHERE TableName=?";
      db.execSQL(sql, new Object[] { strChangeDate, strTableName });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Update local database with the most recent company details.
   *
   * @param contents
   *            List which contains details of each company that was
   *            downloaded from the zentenia server.
   */
  public synchronized void ContentsForCompany(ArrayList<Company_Entity> contents) {
    try {
      // Null or empty lists leave both the table and the stored change date untouched.
      if (contents != null && contents.size() > 0) { // Data was passed:
        Iterator<Company_Entity> it = contents.iterator(); // Iterate through each Company_Entity object.

        while (it.hasNext()) {
          Company_Entity c = it.next();
          // indexOf uses equals, so this is true for the list's first element and for any later
          // element equal to it. The change date is written before any row of the list is applied.
          if(contents.indexOf(c) == 0)
            updateLatestClientUpdate(c.getLastChange(), C.COMPANIES_TABLE);

          // A null or non-numeric change type makes parseInt throw. The outer catch then ends the
          // whole loop, so the items after it are not applied, although the change date is already
          // stored.
          switch (Integer.parseInt(c.getLastChangeType())) { // Check for operation type.

            case 1: // New Content
              saveContentsForCompany(c);
              break;

            case 2: // Altered Content
              // Altered items are replaced rather than updated. Columns skipped for an empty value
              // in the new item fall back to the table default instead of keeping their old
              // content.
              deleteOldContentsForCompany(c.getCompany_id());
              saveContentsForCompany(c);
              break;

            case 3: // Deleted Content
              deleteOldContentsForCompany(c.getCompany_id());
              break;

            default: // Invalid Content
              break;
          }

        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Save a Company_Entity object to SQLite database.
   *
   * @param c
   *             The company
   */
  private void saveContentsForCompany(Company_Entity c) {
    try {
      final ContentValues vals = new ContentValues();
      vals.put("ID",c.getCompany_id());

      // Null or empty fields are left out of the insert so that the column takes its table
      // default. ID is always put, even when it is null.
      if (c.getCompany_Name() != null && !c.getCompany_Name().equals(""))
        vals.put("Name", c.getCompany_Name());
      if (c.getDetails() != null && !c.getDetails().equals(""))
        vals.put("Details", c.getDetails());
      if (c.getLogo() != null && !c.getLogo().equals(""))
        vals.put("Logo", c.getLogo());
      if (c.getPhone() != null && !c.getPhone().equals(""))
        vals.put("Phone", c.getPhone());
      if (c.getEmail() != null && !c.getEmail().equals(""))
        vals.put("Email", c.getEmail());
      if (c.getWebsite() != null && !c.getWebsite().equals(""))
        vals.put("Website", c.getWebsite());
      if (c.getFacebook() != null && !c.getFacebook().equals(""))
        vals.put("Facebook", c.getFacebook());
      if (c.getTwitter() != null && !c.getTwitter().equals(""))
        vals.put("Twitter", c.getTwitter());
      if (c.getInstegram() != null && !c.getInstegram().equals(""))
        vals.put("Instegram", c.getInstegram());
      if (c.getLatitude() != null && !c.getLatitude().equals(""))
        vals.put("Latitude", c.getLatitude());
      if (c.getLongtitude() != null && !c.getLongtitude().equals(""))
        vals.put("Longitude", c.getLongtitude());
      if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
        vals.put("EntryDate", c.getEntry_Date());
      if (c.getLastChange() != null && !c.getLastChange().equals(""))
        vals.put("LastChange", c.getLastChange());

      // insert returns -1 on failure instead of throwing. That result is not reported to the
      // caller.
      if (db.insert(C.COMPANIES_TABLE, null, vals) == -1) {
        String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Delete outdated Company_Entity content from the local database.
   *
   * @param companyId
   *            The id of the company that should be deleted.
   */
  public synchronized void deleteOldContentsForCompany(String companyId) {
    try {
      String sql = "DELETE FROM Companies WHERE ID=?";
      db.execSQL(sql, new Object[] { companyId });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Update local database with the most recent category details.
   *
   * @param contents
   *            List which contains details of each category that was
   *            downloaded from the zentenia server.
   */
  public synchronized void ContentsForCategories(ArrayList<Category_Entity> contents) {
    // Null or empty lists leave both the table and the stored change date untouched.
    try {
      if (contents != null && contents.size() > 0) {
        Iterator<Category_Entity> it = contents.iterator();

        while (it.hasNext()) {
          Category_Entity c = it.next();
          if(contents.indexOf(c) == 0)
            updateLatestClientUpdate(c.getLastChange(), C.CATEGORIES_TABLE);

          switch (Integer.parseInt(c.getLastChangeType())) {

            case 1: // New Content
              saveContentsForCategory(c);
              break;

            case 2: // Altered Content
              deleteOldContentsForCategory(c.getCategory_id());
              saveContentsForCategory(c);
              break;

            case 3: // Deleted Content
              deleteOldContentsForCategory(c.getCategory_id());
              break;

            default: // Invalid Content
              break;
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Save a Category_Entity object to SQLite database.
   *
   * @param c
   *            The category.
   */
  private void saveContentsForCategory(Category_Entity c) {
    try {
      final ContentValues vals = new ContentValues();
      vals.put("ID", c.getCategory_id());
      // Categories from the general feed get CompanyID -1. deleteOldCompanyCategoriesContents
      // matches a real company id, so it never removes these rows.
      vals.put("CompanyID", -1);
      if (c.getCategory_Name() != null && !c.getCategory_Name().equals(""))
        vals.put("Name", c.getCategory_Name());
      if (c.getPhoto() != null && !c.getPhoto().equals(""))
        vals.put("Picture", c.getPhoto());
      if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
        vals.put("EntryDate", c.getEntry_Date());
      if (c.getLastChange() != null && !c.getLastChange().equals(""))
        vals.put("LastChange", c.getLastChange());

      if (db.insert(C.CATEGORIES_TABLE, null, vals) == -1) {
        String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Delete outdated Category_Entity content from the local database.
   *
   * @param categoryId
   *            The id of the category that should be deleted.
   */
  public synchronized void deleteOldContentsForCategory(String categoryId) {
    try {
      String sql = "DELETE FROM Categories WHERE ID=?";
      // The row is matched by ID only, whatever its CompanyID.
      db.execSQL(sql, new Object[] { categoryId });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Update local database with the most recent sub category details.
   *
   * @param contents
   *            List which contains details of each sub category that was
   *            downloaded from the server.
   */
  public synchronized void ContentsForSubCategories(ArrayList<SubCategory_Entity> contents) {
    try {
      if (contents != null && contents.size() > 0) {
        Iterator<SubCategory_Entity> it = contents.iterator();

        while (it.hasNext()) {
          SubCategory_Entity c = it.next();
          if(contents.indexOf(c) == 0)
            updateLatestClientUpdate(c.getLastChange(), C.SUBCATEGORIES_TABLE);

          switch (Integer.parseInt(c.getLastChangeType())) {

            case 1: // New Content
              saveContentsForSubCategory(c);
              break;

            case 2: // Altered Content
              deleteOldContentsForSubCategory(c.getSubCategory_id());
              saveContentsForSubCategory(c);
              break;

            case 3: // Deleted Content
              deleteOldContentsForSubCategory(c.getSubCategory_id());
              break;

            default: // Invalid Content
              break;
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Save a SubCategory_Entity object to SQLite database.
   *
   * @param c
   *            The sub category.
   */
  private void saveContentsForSubCategory(SubCategory_Entity c) {
    try {
      final ContentValues vals = new ContentValues();
      vals.put("ID", c.getSubCategory_id());
      // The parent category id is always put, even if it is null.
      vals.put("CategoryID", c.getCategroy_id());
      if (c.getSubCategory_Name() != null && !c.getSubCategory_Name().equals(""))
        vals.put("Name", c.getSubCategory_Name());
      if (c.getPhoto() != null && !c.getPhoto().equals(""))
        vals.put("Picture", c.getPhoto());
      if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
        vals.put("EntryDate", c.getEntry_Date());
      if (c.getLastChange() != null && !c.getLastChange().equals(""))
        vals.put("LastChange", c.getLastChange());

      if (db.insert(C.SUBCATEGORIES_TABLE, null, vals) == -1) {
        String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Delete outdated SubCategory_Entity content from the local database.
   *
   * @param subcategoryId
   *            The id of the sub category that should be deleted.
   */
  public synchronized void deleteOldContentsForSubCategory(String subcategoryId) {
    try {
      String sql = "DELETE FROM SubCategories WHERE ID=?";
      db.execSQL(sql, new Object[] { subcategoryId });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Update local database with the most recent Sponsor_Entity details.
   *
   * @param contents
   *            List which contains details of each Sponsor_Entity that was
   *            downloaded from the zentenia server.
   */
  public synchronized void ContentsForSponsor(ArrayList<Sponsor_Entity> contents) {
    try {
      // Null or empty lists leave the Sponsor table as it is.
      if (contents != null && contents.size() > 0) {
        Iterator<Sponsor_Entity> it = contents.iterator();

        while (it.hasNext()) {
          Sponsor_Entity c = it.next();
          if(contents.indexOf(c) == 0)
            updateLatestClientUpdate(c.getLastChange(), C.SPONSOR_TABLE);

          // The stored sponsors are deleted before the first insert, so once the loop ends the
          // Sponsor table holds the whole list. The LastChangeType of a sponsor is never read.
          if(contents.indexOf(c) == 0)
            deleteOldContentsForSponsor();
          saveContentsForSponsor(c);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Save a Sponsor_Entity object to SQLite database.
   *
   * @param c
   *            The Sponsor_Entity.
   */
  private void saveContentsForSponsor(Sponsor_Entity c) {
    try {
      final ContentValues vals = new ContentValues();
      // The sponsor row's ID is taken from getBanner_id.
      vals.put("ID", c.getBanner_id());
      if (c.getImage() != null && !c.getImage().equals(""))
        vals.put("Image", c.getImage());
      if (c.getFull_Image() != null && !c.getFull_Image().equals(""))
        vals.put("Full_Image", c.getFull_Image());
      if (c.getPhone() != null && !c.getPhone().equals(""))
        vals.put("Phone", c.getPhone());
      if (c.getEmail() != null && !c.getEmail().equals(""))
        vals.put("Email", c.getEmail());
      if (c.getWebsite() != null && !c.getWebsite().equals(""))
        vals.put("Website", c.getWebsite());
      if (c.getLatitude() != null && !c.getLatitude().equals(""))
        vals.put("Latitude", c.getLatitude());
      if (c.getLongtitude() != null && !c.getLongtitude().equals(""))
        vals.put("Longitude", c.getLongtitude());
      if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
        vals.put("EntryDate", c.getEntry_Date());
      if (c.getStart_Date() != null && !c.getStart_Date().equals(""))
        vals.put("StartDate", c.getStart_Date());
      if (c.getExpiry_Date() != null && !c.getExpiry_Date().equals(""))
        vals.put("ExpiryDate", c.getExpiry_Date());
      if (c.getLastChange() != null && !c.getLastChange().equals(""))
        vals.put("LastChange", c.getLastChange());

      if (db.insert(C.SPONSOR_TABLE, null, vals) == -1) {
        String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Delete all Sponsor_Entity content from the local database.
   */
  public synchronized void deleteOldContentsForSponsor() {
    try {
      String sql = "DELETE FROM Sponsor";
      // All sponsors are removed, not only outdated ones.
      db.execSQL(sql);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Update local database with the most recent Banner_Entity details.
   *
   * @param contents
   *            List which contains details of each Banner_Entity that was
   *            downloaded from the zentenia server.
   */
  public synchronized void ContentsForBanner(ArrayList<Banner_Entity> contents) {
    try {
      // Null or empty lists leave both the table and the stored change date untouched.
      if (contents != null && contents.size() > 0) {
        Iterator<Banner_Entity> it = contents.iterator();

        while (it.hasNext()) {
          Banner_Entity c = it.next();
          if(contents.indexOf(c) == 0)
            updateLatestClientUpdate(c.getLastChange(), C.BANNER_TABLE);

          switch (Integer.parseInt(c.getLastChangeType())) {

            case 1: // New Content
              saveContentsForBanner(c);
              break;

            case 2: // Altered Content
              deleteOldContentsForBanner(c.getBanner_id());
              saveContentsForBanner(c);
              break;

            case 3: // Deleted Content
              deleteOldContentsForBanner(c.getBanner_id());
              break;

            default: // Invalid Content
              break;
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Save a Banner_Entity object to SQLite database.
   *
   * @param c
   *            The Banner_Entity.
   */
  private void saveContentsForBanner(Banner_Entity c) {
    try {
      final ContentValues vals = new ContentValues();
      // The Type column is set only when the banner has a non-empty type.
      vals.put("ID", c.getBanner_id());
      if (c.getType() != null && !c.getType().equals(""))
        vals.put("Type", c.getType());
      if (c.getImage() != null && !c.getImage().equals(""))
        vals.put("Image", c.getImage());
      if (c.getFull_Image() != null && !c.getFull_Image().equals(""))
        vals.put("Full_Image", c.getFull_Image());
      if (c.getPhone() != null && !c.getPhone().equals(""))
        vals.put("Phone", c.getPhone());
      if (c.getEmail() != null && !c.getEmail().equals(""))
        vals.put("Email", c.getEmail());
      if (c.getWebsite() != null && !c.getWebsite().equals(""))
        vals.put("Website", c.getWebsite());
      if (c.getLatitude() != null && !c.getLatitude().equals(""))
        vals.put("Latitude", c.getLatitude());
      if (c.getLongtitude() != null && !c.getLongtitude().equals(""))
        vals.put("Longitude", c.getLongtitude());
      if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
        vals.put("EntryDate", c.getEntry_Date());
      if (c.getStart_Date() != null && !c.getStart_Date().equals(""))
        vals.put("StartDate", c.getStart_Date());
      if (c.getExpiry_Date() != null && !c.getExpiry_Date().equals(""))
        vals.put("ExpiryDate", c.getExpiry_Date());
      if (c.getLastChange() != null && !c.getLastChange().equals(""))
        vals.put("LastChange", c.getLastChange());

      if (db.insert(C.BANNER_TABLE, null, vals) == -1) {
        String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Delete outdated Banner_Entity content from the local database.
   *
   * @param bannerId
   *            The id of the Banner_Entity that should be deleted.
   */
  public synchronized void deleteOldContentsForBanner(String bannerId) {
    try {
      String sql = "DELETE FROM Banner WHERE ID=?";
      db.execSQL(sql, new Object[] { bannerId });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Save the user details to SQLite database.
   *
   * @return true unless an exception was thrown.
   */
  public synchronized boolean saveContentsForUser(String strName, String strPhone, String strEmail, int iSMSRandom, int iStatus) {
    boolean result = false;
    try {
      final ContentValues vals = new ContentValues();
      vals.put("Name", strName);
      vals.put("Phone", strPhone);
      vals.put("Email", strEmail);
      vals.put("status", iStatus);
      vals.put("smsrandom", iSMSRandom);

      if (db.insert(C.USER_TABLE, null, vals) == -1) {
      }

      // The result only reflects the absence of an exception. A failed insert (-1) still returns
      // true.
      result = true;
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * Update the status of the stored user.
   *
   * @param iStatus
   *            The new status.
   *
   * @return true unless an exception was thrown.
   */
  public synchronized boolean updateContentsForUser(int iStatus) {
    boolean result = false;
    try {
      final ContentValues vals = new ContentValues();
      vals.put("status", iStatus);

      // A null where clause updates the status of every row in User.
      if (db.update(C.USER_TABLE, vals, null, null) == -1) {
      }

      result = true;
    } catch (Exception e) {
    }

    // As with saveContentsForUser, true means only that no exception was thrown.
    return result;
  }

  /**
   * Download the categories of a company and replace the stored ones.
   *
   * @param company_id
   *            The id of the company.
   *
   * @return The downloaded categories, or null if the download failed.
   */
  public synchronized ArrayList<Category_Entity> updateCompanyCategories(String company_id) {

    ArrayList<Category_Entity> contents = null;
    try {

      contents = downloadCompanyCategories(company_id);
      // Stored categories are replaced only when the download returns at least one item. An empty
      // or null result leaves the old rows in place, and a parse or IO failure returns null.
      if (contents != null && contents.size() > 0) {
        deleteOldCompanyCategoriesContents(company_id);

        saveCompanyCategoriesContents(contents, company_id);
      }
    } catch (IOException e) {
      e.getMessage();

    } catch (ParserConfigurationException e) {

    } catch (SAXException e) {

    }
    return contents;
  }

  /**
   * Delete the stored categories of a company from the local database.
   *
   * @param company_id
   *            The id of the company whose categories should be deleted.
   */
  public synchronized void deleteOldCompanyCategoriesContents(String company_id) {
    try {
      // Only categories saved through saveCompanyCategoriesContents carry a real company id. Feed
      // categories with CompanyID -1 are untouched.
      String sql = "DELETE FROM Categories Where CompanyID = ?";
      db.execSQL(sql, new Object[] { company_id });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Save categories of a company in to SQLite database.
   *
   * @param contents
   *            List which contains details of each category of a company that was
   *            downloaded from the zentenia server.
   */
  private synchronized boolean saveCompanyCategoriesContents(ArrayList<Category_Entity> contents, String company_id) {
    boolean result = false;
    try {

      Iterator<Category_Entity> it = contents.iterator();

      while (it.hasNext()) {
        Category_Entity c = it.next();

        final ContentValues vals = new ContentValues();

        vals.put("ID",c.getCategory_id());
        // The company id comes from the parameter, not from the entity, so it matches the id used
        // by deleteOldCompanyCategoriesContents.
        vals.put("CompanyID", company_id);

        if (c.getCategory_Name() != null && !c.getCategory_Name().equals(""))
          vals.put("Name", c.getCategory_Name());
        if (c.getPhoto() != null && !c.getPhoto().equals(""))
          vals.put("Picture", c.getPhoto());
        if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
          vals.put("EntryDate", c.getEntry_Date());
        if (c.getLastChange() != null && !c.getLastChange().equals(""))
          vals.put("LastChange", c.getLastChange());

        if (db.insert(C.CATEGORIES_TABLE, null, vals) == -1) {
          String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
        }

      }
      // This is true once the loop finishes, whether or not the individual inserts succeeded.
      result = true;
    } catch (Exception e) {

    }

    return result;
  }

  /**
   * Parse the xml feed from URL for company_id specified.
   *
   * @param company_id
   *            company id
   *
   * @return A newly created ArrayList of the type Category_Entity.
   *
   */
  private ArrayList<Category_Entity> downloadCompanyCategories(String company_id)
                                                                      throws IOException,
                                                                             ParserConfigurationException,
                                                                             SAXException {
    // lastChange=1 is always sent, so the categories are requested regardless of the stored change
    // date.
    return new ContentParser(context.getString(R.string.category_url) + "compid=" + company_id + "&lastChange=1").getCategories();
  }

  /**
   * Download the personal advertisements of a category, add them to the given list
   * and replace the stored advertisements of that category with the whole list.
   *
   * @param categoryid
   *            The id of the category.
   *
   * @param maxid
   *            The id from which to continue downloading.
   *
   * @param alPersonal_AdvsData
   *            The list to which the downloaded advertisements are added.
   *
   * @return The downloaded advertisements.
   */
  public synchronized ArrayList<Advertisement_Entity> updatePersonalAdvertisementData(String categoryid, String maxid, boolean isPagination, ArrayList<Object> alPersonal_AdvsData) {

    ArrayList<Advertisement_Entity> contents = null;
    try {
      contents = downloadRcenetContentsForPersonalAdvertisement(categoryid, maxid);
      // The parser result is added without a null check, so this relies on the download returning
      // a list. All elements of alPersonal_AdvsData must be Advertisement_Entity objects because
      // of the cast in the loop below.
      alPersonal_AdvsData.addAll(contents);
      // The rows are deleted only after a successful download and are then rebuilt from the whole
      // accumulated list. This covers earlier pages plus the new one, so the table mirrors the
      // caller's list for this category.
      deleteOldContentsForPersonalAdvertisement(categoryid);

      if (alPersonal_AdvsData != null && alPersonal_AdvsData.size() > 0) {

        Iterator<Object> it = alPersonal_AdvsData.iterator();

        while (it.hasNext()) {
          // get(indexOf(x)) returns the first element equal to x. With identity equality this is x
          // itself.
          Advertisement_Entity adv = ((Advertisement_Entity) alPersonal_AdvsData.get(alPersonal_AdvsData.indexOf(it.next())));
          saveContentsForPersonalAdvertisement(adv);
        }
      }
    } catch (IOException e) {

    } catch (ParserConfigurationException e) {

    } catch (SAXException e) {

    }
    return contents;
  }

  /**
   * Save a Personal Advertisement_Entity object to SQLite database.
   *
   * @param c
   *            The Advertisement_Entity.
   */
  private void saveContentsForPersonalAdvertisement(Advertisement_Entity c) {
    try {
      final ContentValues vals = new ContentValues();
      vals.put("ID", c.getId());
      vals.put("UserID", c.getUser_id());
      vals.put("CategoryID", c.getCategory_id());
      // Personal ads are stored without a sub category, as an empty string.
      vals.put("SubCategoryID", "");
      if (c.getDescription() != null && !c.getDescription().equals(""))
        vals.put("Description", c.getDescription());
      if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
        vals.put("EntryDate", c.getEntry_Date());
      if (c.getLastChange() != null && !c.getLastChange().equals(""))
        vals.put("LastChange", c.getLastChange());
      if (c.getPhone() != null && !c.getPhone().equals(""))
        vals.put("Phone", c.getPhone());
      if (c.getPrice() != null && !c.getPrice().equals(""))
        vals.put("Price", c.getPrice());
      if (c.getFile_name1() != null && !c.getFile_name1().equals(""))
        vals.put("File_Name1", c.getFile_name1());
      if (c.getFile_name2() != null && !c.getFile_name2().equals(""))
        vals.put("File_Name2", c.getFile_name2());
      if (c.getFile_name3() != null && !c.getFile_name3().equals(""))
        vals.put("File_Name3", c.getFile_name3());
      if (c.getFile_name4() != null && !c.getFile_name4().equals(""))
        vals.put("File_Name4", c.getFile_name4());
      if (c.getSold() != null && !c.getSold().equals(""))
        vals.put("Sold", c.getSold());

      if (db.insert(C.PERSONALADS_TABLE, null, vals) == -1) {
        String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Delete the stored personal advertisements of a category from the local database.
   *
   * @param categoryId
   *            The id of the category whose advertisements should be deleted.
   */
  public synchronized void deleteOldContentsForPersonalAdvertisement(String categoryId) {
    try {
      String sql = "DELETE FROM Personal_Ads WHERE CategoryID=?";
      // This deletes by category, so it clears the personal ads of one category only.
      db.execSQL(sql, new Object[] { categoryId });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Parse the xml feed from URL for content updates.
   *
   * @param categoryid
   *            id of the category.
   *
   * @param maxid
   *            id from which to continue downloading.
   *
   * @return A newly created ArrayList of the type Advertisement_Entity.
   *
   */
  private ArrayList<Advertisement_Entity> downloadRcenetContentsForPersonalAdvertisement(String categoryid, String maxid)
                                                                      throws IOException,
                                                                             ParserConfigurationException,
                                                                             SAXException {
    // The maxid argument is sent as the minid parameter.
    return new ContentParser(context.getString(R.string.personal_advertisment_url) + "catid=" + categoryid + "&lastchange=1&calltype=-2&minid=" + maxid).getAdvertisment();
  }

  /**
   * Select advertisement number of views.
   *
   * @param Id  advertisement id
   *
   * @param Type
   *            select based on the type Personal Advertisement or Market Advertisement.
   *
   * @return advertisement number of views
   *
   */
  public synchronized String selectNumViews(String Id, String Type) {
    String strNumViews = "";

    try {
      // As in getChangeDate, null arguments are bound as the text "null". The method returns ""
      // when no row matches or the query fails.
      Cursor cursor = db.rawQuery("select NumViewd from NumViews where ID=? AND Type=?", new String[] { String.valueOf(Id), String.valueOf(Type) });

      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            // The count is read as text, so callers get the stored string unchanged.
            strNumViews = cursor.getString(0);
          }
        } finally {
          cursor.close();
        }
      }
    } catch (SQLException e) {
      Log.e(C.TAG, "An exception was thrown", e);
    }

    return strNumViews;
  }

  /**
   * Update Advertisement number of views.
   *
   * @param Id  advertisement id
   *
   * @param Type  logic to Personal Advertisement or Market Advertisement.
   *
   * @param NumViewd  advertisement number of views
   *
   */
  public void updateNumViewd(String Id, String Type, String NumViewd) {

    try {
      // View counts are kept as one row per ID and Type by deleting any existing row before the
      // insert. This method is not synchronized, unlike most of the writers.
      String sql = "DELETE FROM NumViews WHERE ID=? AND Type = ?";
      db.execSQL(sql, new Object[] { Id, Type });

        final ContentValues vals = new ContentValues();
        // ID and Type together form the key used by the delete above and by selectNumViews.
        vals.put("ID", Id);
        vals.put("Type", Type);
        vals.put("NumViewd", NumViewd);

        if (db.insert(C.NUMVIED_TABLE, null, vals) == -1) {
        }
    } catch (Exception e) {
    }

  }

  /**
   * Gets the number of matching rows in the Favorite_Ads table.
   *
   * @param Id
   *            advertisement id
   *
   * @param CategoryId
   *            category id
   *
   * @return int value of the number of matching rows in the Favorite_Ads table.
   */
  public int IsFavorite(String Id, String CategoryId) {
    // COUNT(*) always yields exactly one row, so moveToFirst cannot fail here. The count is 0 for
    // a non-favorite and can exceed 1 if the same ad was saved more than once. SQL errors are not
    // caught and reach the caller.
    Cursor cur = db.rawQuery("SELECT COUNT(*) FROM  Favorite_Ads WHERE ID = ? AND CategoryID = ?", new String[] { String.valueOf(Id), String.valueOf(CategoryId) });
    cur.moveToFirst();
    // This reads the single count column of the one result row.
    int jcount = cur.getInt(0);
    cur.close();
    return jcount;
  }

  /**
   * Delete a favorite advertisement from the local database.
   *
   * @param Id
   *            The id of the Advertisement_Entity that should be deleted.
   *
   * @param CategoryId
   *            The id of its category.
   */
  public synchronized void deleteFavorite(String Id, String CategoryId) {
    try {
      String sql = "DELETE FROM Favorite_Ads WHERE ID=? AND CategoryID = ?";
      // Both the ID and the category must match, so the same ad id under another category stays a
      // favorite.
      db.execSQL(sql, new Object[] { Id, CategoryId });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Save a favorite Advertisement_Entity object to SQLite database.
   *
   * @param c
   *            The Advertisement_Entity.
   */
  public synchronized void saveContentsForFavorite(Advertisement_Entity c) {
    try {
      final ContentValues vals = new ContentValues();
      // No existing row is removed first. Callers can use IsFavorite to find out whether the ad is
      // already stored.
      vals.put("ID", c.getId());
      vals.put("UserID", c.getUser_id());
      vals.put("CategoryID", c.getCategory_id());
      vals.put("SubCategoryID", c.getSubCategory_id());
      if (c.getDescription() != null && !c.getDescription().equals(""))
        vals.put("Description", c.getDescription());
      if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
        vals.put("EntryDate", c.getEntry_Date());
      if (c.getLastChange() != null && !c.getLastChange().equals(""))
        vals.put("LastChange", c.getLastChange());
      if (c.getPhone() != null && !c.getPhone().equals(""))
        vals.put("Phone", c.getPhone());
      if (c.getPrice() != null && !c.getPrice().equals(""))
        vals.put("Price", c.getPrice());
      if (c.getFile_name1() != null && !c.getFile_name1().equals(""))
        vals.put("File_Name1", c.getFile_name1());
      if (c.getFile_name2() != null && !c.getFile_name2().equals(""))
        vals.put("File_Name2", c.getFile_name2());
      if (c.getFile_name3() != null && !c.getFile_name3().equals(""))
        vals.put("File_Name3", c.getFile_name3());
      if (c.getFile_name4() != null && !c.getFile_name4().equals(""))
        vals.put("File_Name4", c.getFile_name4());
      if (c.getSold() != null && !c.getSold().equals(""))
        vals.put("Sold", c.getSold());

      if (db.insert(C.FAVORITE_TABLE, null, vals) == -1) {
        String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Download market or special offer advertisements, add them to the given list
   * and replace the stored advertisements with the whole list.
   *
   * @param CompanyID
   *            The id of the company (market advertisements only).
   *
   * @param maxid
   *            The id from which to continue downloading.
   *
   * @param Offer
   *            1 for special offer advertisements, else market advertisements.
   *
   * @param alMarket_AdvsData
   *            The list to which the downloaded advertisements are added.
   *
   * @return The downloaded advertisements.
   */
  public synchronized ArrayList<Advertisement_Entity> updateMarket_OfferAdvertisementData(String CompanyID, String maxid, int Offer, boolean isPagination, ArrayList<Object> alMarket_AdvsData) {
    ArrayList<Advertisement_Entity> contents = null;
    try {
      // Offer = 1 means special offer advrtisement.
      if (Offer == 1)
      contents = downloadRcenetContentsForSpecialOfferAdvertisement(maxid);
      else
        contents = downloadRcenetContentsForMarketAdvertisement(CompanyID, maxid);
      // As with personal ads, the download must return a list, and the caller's list must hold
      // only Advertisement_Entity objects because of the cast in the loop.
      alMarket_AdvsData.addAll(contents);
      // Offer 0 clears only this company's market ads. Any other value clears every row with that
      // Offer value across all companies, while the download choice above treats only 1 as special
      // offers.
      if (Offer == 0)
        deleteOldContentsForMarket_OfferAdvertisement(CompanyID, 0);
      else
        deleteOldContentsForMarket_OfferAdvertisement(1);

      if (alMarket_AdvsData != null && alMarket_AdvsData.size() > 0) {

        Iterator<Object> it = alMarket_AdvsData.iterator();

        while (it.hasNext()) {
          Advertisement_Entity adv = ((Advertisement_Entity) alMarket_AdvsData.get(alMarket_AdvsData.indexOf(it.next())));
          saveContentsForMarket_OfferAdvertisement(adv, Offer);
        }

      }
    } catch (IOException e) {

    } catch (ParserConfigurationException e) {

    } catch (SAXException e) {

    }
    return contents;
  }

  /**
   * Save a Market Advertisement_Entity object to SQLite database.
   *
   * @param c
   *            The Advertisement_Entity.
   */
  private void saveContentsForMarket_OfferAdvertisement(Advertisement_Entity c, int Offer) {
    try {
      final ContentValues vals = new ContentValues();
      vals.put("ID", c.getId());
      vals.put("CompanyID", c.getCompany_id());
      // Market and offer ads carry no category, so both category columns are stored as empty
      // strings rather than left unset.
      vals.put("CategoryID", "");
      vals.put("SubCategoryID", "");
      if (c.getDescription() != null && !c.getDescription().equals(""))
        vals.put("Description", c.getDescription());
      if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
        vals.put("EntryDate", c.getEntry_Date());
      if (c.getLastChange() != null && !c.getLastChange().equals(""))
        vals.put("LastChange", c.getLastChange());
      if (c.getPrice() != null && !c.getPrice().equals(""))
        vals.put("Price", c.getPrice());
      if (c.getFile_name1() != null && !c.getFile_name1().equals(""))
        vals.put("File_Name1", c.getFile_name1());
      if (c.getFile_name2() != null && !c.getFile_name2().equals(""))
        vals.put("File_Name2", c.getFile_name2());
      if (c.getFile_name3() != null && !c.getFile_name3().equals(""))
        vals.put("File_Name3", c.getFile_name3());
      if (c.getFile_name4() != null && !c.getFile_name4().equals(""))
        vals.put("File_Name4", c.getFile_name4());
      // The flag is stored with each row so that the deletes above can tell market ads (0) from
      // special offers (1).
      vals.put("Offer", Offer);

      if (db.insert(C.MARKETADS_TABLE, null, vals) == -1) {
        String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Delete outdated Market Advertisement_Entity content from the local database.
   *
   * @param companyId
   *            The id of the Company.
   *
   * @param Offer
   *            The offer flag of the advertisements to delete.
   */
  public synchronized void deleteOldContentsForMarket_OfferAdvertisement(String companyId, int Offer) {
    try {
      // Offer is an int, so the concatenation can only add digits to the statement. The company id
      // still goes through a bind argument.
      String sql = "DELETE FROM Market_Ads WHERE CompanyID=? AND Offer = " + Offer;
      db.execSQL(sql, new Object[] { companyId });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Delete outdated Market Advertisement_Entity content from the local database.
   *
   * @param Offer
   *            The offer flag of the advertisements to delete.
   */
  public synchronized void deleteOldContentsForMarket_OfferAdvertisement(int Offer) {
    try {
      // Offer 1 removes every special offer at once, since those are not grouped by company.
      String sql = "DELETE FROM Market_Ads WHERE Offer = " + Offer;
      db.execSQL(sql);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Parse the xml feed from URL for special offer advertisements.
   *
   * @param maxid
   *            id from which to continue downloading.
   *
   * @return An array list of (Advertisement_Entity) Advertisement_Entity
   *
   */
  private ArrayList<Advertisement_Entity> downloadRcenetContentsForSpecialOfferAdvertisement(String maxid)
      throws IOException,
      ParserConfigurationException,
      SAXException {
    // Special offers pass maxid as maxid, while the market feed below sends it as minid.
    return new ContentParser(context.getString(R.string.specialoffer_url) + "lastchange=1&maxid=" + maxid + "&offer=1").getAdvertisment();
  }

  /**
   * Parse the xml feed from URL for market advertisements.
   *
   * @param CompanyID
   *            id of the company.
   *
   * @param maxid
   *            id from which to continue downloading.
   *
   * @return An array list of (Advertisement_Entity) Advertisement_Entity
   *
   */
  private ArrayList<Advertisement_Entity> downloadRcenetContentsForMarketAdvertisement(String CompanyID, String maxid)
                                                                      throws IOException,
                                                                             ParserConfigurationException,
                                                                             SAXException {
    return new ContentParser(context.getString(R.string.market_advertisment_url) + "compid=" + CompanyID + "&lastchange=1&calltype=-2&minid=" + maxid).getAdvertisment();
  }

  /**
   * Replace the stored search results with the most recent ones of a user.
   *
   * @param UID
   *            The user id.
   */
  public synchronized void updateSearchResultData(String UID) {
    try {
      ArrayList<SearchResult_Entity> contents = downloadRcenetContentsForSearchResult(UID);
      // Old results are cleared only after the download returned without an exception. An empty or
      // null list then leaves the table empty.
      deleteOldContentsSearhcResult();
      if (contents != null && contents.size() > 0) {
        Iterator<SearchResult_Entity> it = contents.iterator();

        while (it.hasNext()) {
          // Each result is inserted on its own. A failure inside saveContentsForSearchResult is
          // swallowed there and the loop continues.
          SearchResult_Entity c = it.next();
          saveContentsForSearchResult(c);
        }
      }
    } catch (IOException e) {

    } catch (ParserConfigurationException e) {

    } catch (SAXException e) {

    }
  }

  /**
   * Parse the xml feed from URL for search result.
   *
   * @param UID
   *            The user id.
   *
   * @return return a newly created ArrayList of the type SearchResult_Entity.
   *
   */
  private ArrayList<SearchResult_Entity> downloadRcenetContentsForSearchResult(String UID)
                                                                      throws IOException,
                                                                             ParserConfigurationException,
                                                                             SAXException {
    // Unlike the other downloads, no base URL from the string resources is put before the query
    // string.
    return new ContentParser("userid=" + UID + "&type=2").getSearhcResult();
  }

  /**
   * Delete outdated SearchResult_Entity content from the local database.
   */
  public synchronized void deleteOldContentsSearhcResult() {
    try {
      // Every stored search result is removed, whoever it belonged to.
      String sql = "DELETE FROM SearchResult";
      db.execSQL(sql);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Save a SearchResult_Entity object to SQLite database.
   *
   * @param c
   *            The SearchResult_Entity.
   */
  private void saveContentsForSearchResult(SearchResult_Entity c) {
    try {
      final ContentValues vals = new ContentValues();
      vals.put("ID", c.getId());
      // Category and sub category ids are put even when null or empty, so every row states both.
      vals.put("CategoryID", c.getCategory_id());
      vals.put("SubCategoryID", c.getSubCategory_id());
      if (c.getKeyWord1() != null && !c.getKeyWord1().equals(""))
        vals.put("KeyWord1", c.getKeyWord1());
      if (c.getKeyWord2() != null && !c.getKeyWord2().equals(""))
        vals.put("KeyWord2", c.getKeyWord2());
      if (c.getKeyWord3() != null && !c.getKeyWord3().equals(""))
        vals.put("KeyWord3", c.getKeyWord3());
      if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
        vals.put("EntryDate", c.getEntry_Date());
      if (c.getNotify() != null && !c.getNotify().equals(""))
        vals.put("Notify", c.getNotify());

      if (db.insert(C.SEARCHRESULT_TABLE, null, vals) == -1) {
        String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Replace the stored advertisements of a search with the most recent ones.
   *
   * @param id
   *            The id of the search.
   *
   * @return The downloaded advertisements.
   */
  public synchronized ArrayList<Advertisement_Entity> updateSearchAdvertisementData(String id) {

    ArrayList<Advertisement_Entity> contents = null;
    try {
      contents = downloadRcenetContentsForSearchAdvertisement(id);
      // The rows of this search are replaced only after a download that did not throw. An empty
      // result leaves none stored for this id.
      deleteOldContentsForSearchAdvertisement(id);

      if (contents != null && contents.size() > 0) {
        Iterator<Advertisement_Entity> it = contents.iterator();

        while (it.hasNext()) {
          Advertisement_Entity c = it.next();
          saveContentsForSearchAdvertisement(c, id);
        }
      }
    } catch (IOException e) {

    } catch (ParserConfigurationException e) {

    } catch (SAXException e) {

    }
    return contents;
  }

  /**
   * Save a Search Advertisement_Entity object to SQLite database.
   *
   * @param c
   *            The Advertisement_Entity.
   */
  private void saveContentsForSearchAdvertisement(Advertisement_Entity c, String id) {
    try {
      final ContentValues vals = new ContentValues();
      // SearchID ties each row to its search, so deleteOldContentsForSearchAdvertisement can clear
      // one search without touching the others.
      vals.put("SearchID", id);
      vals.put("ID", c.getId());
      vals.put("UserID", c.getUser_id());
      vals.put("CategoryID", c.getCategory_id());
      // The sub category id is kept here, unlike for personal and market ads.
      vals.put("SubCategoryID", c.getSubCategory_id());
      if (c.getDescription() != null && !c.getDescription().equals(""))
        vals.put("Description", c.getDescription());
      if (c.getEntry_Date() != null && !c.getEntry_Date().equals(""))
        vals.put("EntryDate", c.getEntry_Date());
      if (c.getLastChange() != null && !c.getLastChange().equals(""))
        vals.put("LastChange", c.getLastChange());
      if (c.getPhone() != null && !c.getPhone().equals(""))
        vals.put("Phone", c.getPhone());
      if (c.getPrice() != null && !c.getPrice().equals(""))
        vals.put("Price", c.getPrice());
      if (c.getFile_name1() != null && !c.getFile_name1().equals(""))
        vals.put("File_Name1", c.getFile_name1());
      if (c.getFile_name2() != null && !c.getFile_name2().equals(""))
        vals.put("File_Name2", c.getFile_name2());
      if (c.getFile_name3() != null && !c.getFile_name3().equals(""))
        vals.put("File_Name3", c.getFile_name3());
      if (c.getFile_name4() != null && !c.getFile_name4().equals(""))
        vals.put("File_Name4", c.getFile_name4());
      if (c.getSold() != null && !c.getSold().equals(""))
        vals.put("Sold", c.getSold());

      if (db.insert(C.SEARCHADS_TABLE, null, vals) == -1) {
        String s = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Delete the stored advertisements of a search from the local database.
   *
   * @param SearchId
   *            The id of the search whose advertisements should be deleted.
   */
  public synchronized void deleteOldContentsForSearchAdvertisement(String SearchId) {
    try {
      String sql = "DELETE FROM Search_Ads WHERE SearchID = ?";
      // Rows of other searches are kept.
      db.execSQL(sql, new Object[] { SearchId });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Parse the xml feed from URL for content updates.
   *
   * @param id
   *            id of advertisement specified.
   *
   * @return return a newly created ArrayList of the type Advertisement_Entity.
   *
   */
  private ArrayList<Advertisement_Entity> downloadRcenetContentsForSearchAdvertisement(String id)
                                                                      throws IOException,
                                                                             ParserConfigurationException,
                                                                             SAXException {
    // Only the query string is passed, with no base URL from the resources.
    return new ContentParser("id=" + id).getAdvertisment();
  }
}
