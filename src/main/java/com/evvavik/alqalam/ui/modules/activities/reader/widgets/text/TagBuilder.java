/*
 * Assembles the map from custom tag name to TagParent. Construction registers the fixed font and
 * layout tags. After that, addReferences and addVoiceReferences append note and voice entries, and
 * getHolders returns the live map itself. replaceTags is the matching rewrite step: it renames
 * class-marked HTML elements after those tags and wraps some of them.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.evvavik.alqalam.data.persistor.database.models.Reference;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import my.smart.reader.models.TagParent;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TagBuilder {

    private static final String TAG = "TagBuilder";
    /**
     * Keeps insertion order; putting an existing key replaces its value but keeps its original
     * position.
     */
    Map<String, TagParent> holders;
    Context ctx;
    /**
     * Checked before each list item, so setting it from elsewhere stops a running add loop early
     * and keeps the entries already added.
     */
    public boolean stopFlag = false;

    public TagBuilder(Context context) {
        holders = new LinkedHashMap<>();
        ctx = context;
        setStopFlag(false);
        build();

    }

    public boolean isStopFlag() {
        return stopFlag;
    }

    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

    public void addReferences( List<Reference> notes) {
        if(notes == null || notes.isEmpty())
            return;
        for(Reference note : notes){
            if(isStopFlag())
                return;
            // Reference id 12 gives the key notebody12; a repeated id overwrites the earlier note.
            String key = "notebody"+note.getReferenceId();
            String msg = note.getContent();
            msg = replaceTags(msg).html();
            // Removes every newline from the serialized HTML, including those added by Jsoup's
            // default pretty-printing.
            msg = msg.replaceAll("\\n","");
            holders.put(key,new Tag(key,null,msg));
        }
    }

    public void addVoiceReferences(List<VoiceReference> voice) {
        Log.d(TAG , "voice> ---> addVoiceReferences");
        if(voice == null || voice.isEmpty())
            return;
        for(VoiceReference note : voice){
            if(isStopFlag())
                return;
            // The parts are joined without separators: id 5, content type 2 and content id 7 give
            // v527.
            String key = "v"+note.getReferenceId() + note.getContentType() + note.getContentId();
            TagParent tag = new VoiceTag(key,note) ;
            holders.put(key,tag);
        }
    }

    private void build(){
        Log.d(TAG , "voice> ---> build");

        // createFromAsset throws if a font asset is missing, and that makes construction fail.
        holders.put("aya" ,
                new Tag("aya",Typeface.createFromAsset(ctx.getResources().getAssets(),
                        "fonts/UthmanTN1Ver10.otf"),null));
        // Both the key and the tag name use the lowercase form, kfgqpc1.
        holders.put("KFGQPC1".toLowerCase() ,
                new Tag("KFGQPC1".toLowerCase(),Typeface.createFromAsset(ctx.getResources().getAssets(),
                        "fonts/UthmanTN1_Ver07.otf"),null));
        holders.put("symbol" , new Tag("symbol",Typeface.createFromAsset(ctx.getResources().getAssets(),
                "fonts/C_saud5.ttf"),null));
        holders.put("center" , new Tag("center",null,null));
        holders.put("size" , new Tag("size",null,null));

    }

    public  Map<String,TagParent> getHolders(){
        Log.d(TAG , "voice> ---> getHolder");

        return holders;
    }

    public static Document replaceTags(String html){

        Document doc = Jsoup.parseBodyFragment(html);
        // Only elements whose whole class value equals matn match, so an element with several
        // classes is left alone. Each match loses its class and is renamed to the tag.
        Elements matn = doc.getElementsByAttributeValue("class","matn");
        matn.removeAttr("class");
        matn.tagName("matn");
        Elements aya =  doc.getElementsByAttributeValue("class","aya");
        aya.removeAttr("class");
        aya.tagName("aya");
        // Wrapping happens after renaming, so the font element encloses the new aya element.
        aya.wrap("<font color=\"#780000\"></font>");
        Elements symbol =  doc.getElementsByAttributeValue("class","symbol");
        symbol.removeAttr("class");
        symbol.tagName("symbol");
        for(Element e :symbol){
            if(!(e.text().contains("?") || e.text().contains("?"))){
                e.prependText("\u200d");
            }
        }
        Elements KFGQPC1 =  doc.getElementsByAttributeValue("class","KFGQPC1");
        KFGQPC1.removeAttr("class");
        KFGQPC1.tagName("KFGQPC1");
        KFGQPC1.wrap("<font color=\"#007304\"></font>");
        Elements title1 =  doc.getElementsByAttributeValue("class","title1");
        // title1 and inline-centered elements keep their own tag and class and are only wrapped in
        // center.
        title1.wrap("<center></center>");
        Elements center =  doc.getElementsByAttributeValue("style","text-align: center;");
        center.wrap("<center></center>");
        Elements footnote =  doc.getElementsByAttributeValue("class","footnote");
        for(Element e :footnote){
            String nameValue = e.attr("name");
            // A footnote without a name attribute keeps its tag and class; a footnote with name x
            // becomes an element named x.
            if(!nameValue.isEmpty()){
                e.tagName(nameValue);
                e.removeAttr("class");
                e.removeAttr("name");
            }
        }
        return doc ;
    }
}
