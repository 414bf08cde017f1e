/*
 * Holds one book as deserialized by Gson from the books POST reply, including its category and
 * person links. Gson fills the fields through the @SerializedName keys, and BooksApi reads them
 * through the getters to build Book rows and to collect the BookCategory and BookPerson lists for
 * persistence. Boxed fields and lists stay null when the key is absent, while the primitive flags
 * default to false.
 */
package com.evvavik.alqalam.data.api.webServices.books.model;

import com.google.gson.annotations.SerializedName;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategory;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPerson;

import java.util.Date;
import java.util.List;

public class BookResponse {

    /**
     * Null when the reply has no id; BooksApi uses it for the Book and for the persistor lookups.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    /**
     * Absent in JSON means false; BooksApi treats false on an already stored book as a reason to
     * call IndexPersistor.delete.
     */
    @SerializedName("isActive")
    private boolean isActive;
    @SerializedName("languageKey")
    private String languageKey;
    @SerializedName("brief")
    private String brief;
    @SerializedName("hasTextContent")
    private boolean hasTextContent;
    /**
     * The JSON key is collectionId; BooksApi turns null into 0, and any non-zero value adds
     * virtual-collection category and person entries.
     */
    @SerializedName("collectionId")
    private Integer parentCollectionBookId;
    @SerializedName("originalRelatedBookId")
    private Integer originalRelatedBookId;
    /**
     * Parsed by the Gson instance from GsonDateParser that BooksApi configures; null becomes new
     * Date(0) in BooksApi.
     */
    @SerializedName("updatedDate")
    private Date updatedDate;
    @SerializedName("contentUpdatedDate")
    private Date contentUpdatedDate;
    @SerializedName("imageURL")
    private String imageUrl;
    @SerializedName("pdfURL")
    private String pdfUrl;
    /**
     * Elements are deserialized straight into the BookCategory persistence model, so BooksApi
     * stores them without conversion; the first one is also reused for the parent collection.
     */
    @SerializedName("categories")
    List<BookCategory> categories;
    /**
     * Read from the JSON key bookPersons; like categories, the first entry is reused for the
     * parent collection.
     */
    @SerializedName("bookPersons")
    List<BookPerson> persons;

    /**
     * Gson uses this no-argument constructor, so fields whose keys are missing keep their Java
     * defaults.
     */
    public BookResponse(){

    }
    public BookResponse(Integer id, String name, boolean isActive, String languageKey, String brief, boolean hasTextContent, Integer progress, boolean isDownloaded, Integer parentCollectionBookId, Integer orginalRelatedBookId, Date updatedDate, Date contentUpdatedDate, String imageUrl, String pdfUrl, List<BookCategory> bookCategory, List<BookPerson> bookPerson){
        this.id=id;
        this.name=name;
        this.isActive=isActive;
        this.languageKey=languageKey;
        this.brief=brief;
        this.hasTextContent=hasTextContent;
        this.parentCollectionBookId=parentCollectionBookId;
        this.originalRelatedBookId=orginalRelatedBookId;
        this.updatedDate=updatedDate;
        this.contentUpdatedDate=contentUpdatedDate;
        this.imageUrl=imageUrl;
        this.pdfUrl=pdfUrl;
        this.categories= bookCategory;
        this.persons=bookPerson;
    }

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The ID
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     * The Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The isActive
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * @param isActive
     * The IsActive
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * @return The languageKey
     */
    public String getLanguageKey() {
        return languageKey;
    }

    /**
     * @param languageKey
     * The LanguageKey
     */
    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    /**
     * @return The brief
     */
    public String getBrief() {
        return brief;
    }

    /**
     * @param brief
     * The Brief
     */
    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * @return The hasTextContent
     */
    public boolean isHasTextContent() {
        return hasTextContent;
    }

    /**
     * @param hasTextContent
     * The HasTextContent
     */
    public void setHasTextContent(boolean hasTextContent) {
        this.hasTextContent = hasTextContent;
    }
    /**
     * @return The ParentCollectionId
     */
    public Integer getParentCollectionBookId() {
        // May return null; BooksApi replaces null with 0 before building the Book.
        return parentCollectionBookId;
    }

    /**
     * @param parentCollectionBookId
     * The ParentCollectionId
     */
    public void setParentCollectionBookId(Integer parentCollectionBookId) {
        this.parentCollectionBookId = parentCollectionBookId;
    }
    /**
     * @return The originalRelatedBookId
     */
    public Integer getOriginalRelatedBookId() {
        // Null here also becomes 0 in BooksApi.
        return originalRelatedBookId;
    }

    /**
     * @param originalRelatedBookId
     * The originalRelatedBookId
     */
    public void setOriginalRelatedBookId(Integer originalRelatedBookId) {
        this.originalRelatedBookId = originalRelatedBookId;
    }
    /**
     * @return The updatedDate
     */
    public Date getUpdatedDate() {
        return updatedDate;
    }

    /**
     * @param updatedDate
     * The UpdatedDate
     */
    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }
    /**
     * @return The contentUpdatedDate
     */
    public Date getContentUpdatedDate() {
        // Null-checked in BooksApi and replaced with new Date(0), as for updatedDate.
        return contentUpdatedDate;
    }

    /**
     * @param contentUpdatedDate
     * The ContentUpdatedDate
     */
    public void setContentUpdatedDate(Date contentUpdatedDate) {
        this.contentUpdatedDate = contentUpdatedDate;
    }
    /**
     * @return The imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl
     * The ImageUrl
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    /**
     * @return The pdfUrl
     */
    public String getPdfUrl() {
        return pdfUrl;
    }

    /**
     * @param pdfUrl
     * The PdfUrl
     */
    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
    /**
     * Returns null when the key is missing; BooksApi checks for null before reading or adding
     * entries.
     */
    public List<BookCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<BookCategory> categories) {
        this.categories = categories;
    }

    /**
     * Same null rule as getCategories; only index 0 is used for the virtual collection link.
     */
    public List<BookPerson> getPersons() {
        return persons;
    }

    public void setPersons(List<BookPerson> persons) {
        this.persons = persons;
    }


}
