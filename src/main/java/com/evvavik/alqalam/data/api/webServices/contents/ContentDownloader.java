/*
 * Downloads one book's content JSON over HTTP, parses it, and rewrites the HTML of each index,
 * chapter, subject, H4 and H5 item before returning the result. While it runs it posts
 * UpdateDownloadPercent events. The byte download fills 0 to 80 percent and the tag rewriting
 * fills 80 to 100, followed by a final 100 and a RefreshList event. Note and voice elements found
 * in the HTML are stored as Reference and VoiceReference rows keyed by book, content type and
 * content id, and notes are cut out of the text. isCancelled is checked between stages and items,
 * so a cancelled request stops early and may return null.
 */
package com.evvavik.alqalam.data.api.webServices.contents;

import android.util.Log;

import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.json.JsonParser;
import com.evvavik.alqalam.business.utils.Utils;
import com.mellevia.robo.robospice.HttpRequest;
import com.evvavik.alqalam.data.persistor.database.ResponseData;
import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.H4;
import com.evvavik.alqalam.data.persistor.database.models.H5;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.Reference;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.reference.ReferencesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.mellevia.robo.robospice.api.GetRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ContentDownloader<T> extends GetRequest<T> {

    public static final String REPLACE_TAGS_TAG = "ReplaceTags";
    public static final String REQUEST_STORY_TAG = "requestStory";
    public static final String TAG = "ContentDownloader";

    /**
     * Book id used in every progress event and in every stored reference row.
     */
    int mBookId;

    public ContentDownloader(Class<T> clazz, String path, int bookId) {
        super(clazz, path);
        this.mBookId = bookId;
    }

    /**
     * Runs the whole pipeline in one call: download, log, parse, rewrite HTML, then post 100
     * percent and a list refresh. When cancelled before or after the body is read it returns null
     * instead of a result.
     */
    @Override
    public T loadDataFromNetwork() throws Exception {

        // The header map is empty, so the request is sent with no extra headers.
        HashMap<String, String> headers = new HashMap<>();

        try {

            final HttpRequest httpRequest;
            String sJson;
            {
                Utils.log("Request Get URL", "Try To Connect To:" + mPath);
                httpRequest = HttpRequest.get(mPath);
                httpRequest.downloadProgress(new HttpRequest.DownloadProgress() {
                    @Override
                    public void onDownload(long downloaded, long total) {
                        // Progress is scaled to 0 to 80, so 500 of 1000 bytes posts 40. A zero
                        // content length is skipped, which avoids dividing by zero, and nothing is
                        // posted once cancelled.
                        float totalSize = httpRequest.contentLength();
                        if (totalSize != 0f && !isCancelled()) {
                            float percent = downloaded / totalSize;
                            EventBus.getDefault().post(new Events.UpdateDownloadPercent((int) (80 * percent), mBookId,-1));
                        }
                    }
                });
                Log.i(REQUEST_STORY_TAG, "loadDataFromNetwork start to get data from net");
                if (isCancelled()) {
                    return null;
                }
                // body() performs the blocking GET and returns the whole response as one string.
                sJson = httpRequest.headers(headers).body();
                if (isCancelled()) {
                    return null;
                }
                Log.i(REQUEST_STORY_TAG, "end get data from net");

                // The full JSON goes into the log, which can be large for a whole book.
                String str = ":\nSTART GET>>>>:\n";
                str += " -URL:" + mPath + "\n";
                str += "-JSON:" + "\n" + sJson + "\n";
                str += "<<<<<<END GET";
                Utils.log("Request", str);
            }

            // Parses the JSON into mClazz with the shared object mapper; a parse error falls into
            // the catch below.
            T result = JsonParser.getInstance().getObjectMapper().readValue(sJson, mClazz);
            Log.i(REQUEST_STORY_TAG, "before updateHtmlContentsstatus:" + isCancelled());
            // The cast requires T to be ResponseData, which is how ContentApi creates this
            // downloader.
            updateHtmlContents((ResponseData) result);
            Log.i(REQUEST_STORY_TAG, "after updateHtmlContentsstatus:" + isCancelled());
            // Posted only after all items are rewritten, since the loops stop short of 100.
            EventBus.getDefault().post(new Events.UpdateDownloadPercent(100, mBookId,-1));
            EventBus.getDefault().post(new Events.RefreshList());
            return result;
        } catch (Exception e) {
            Log.e(REQUEST_STORY_TAG, "Exception replaceTagsstatus:" + isCancelled());
            throw e;
        }
    }

    /**
     * Replaces each item's content with its rewritten HTML and posts progress from 80 toward 100.
     * If cancelled midway it returns, leaving the remaining items with their old content.
     */
    private void updateHtmlContents(ResponseData responseData) {

        Log.i(REQUEST_STORY_TAG, "inside updateHtmlContentsstatus:" + isCancelled());

        if (isCancelled()) {
            return;
        }
        if (responseData != null) {

            List<Index> indices = (List<Index>) responseData.getIndexes();
            List<Chapter> chapters = (List<Chapter>) responseData.getChapters();
            List<Subject> subjects = (List<Subject>) responseData.getSubjects();
            List<H4> h4List = (List<H4>) responseData.getH4List();
            List<H5> h5List = (List<H5>) responseData.getH5List();

            // Starts at 1, not 0, so the divisor is never zero and the loops never reach 100. With
            // 3 items in total, the divisor is 4 and the last item posts 80 + 20 * 3/4 = 95.
            double itemCount = 1;
            if (indices != null)
                itemCount += indices.size();
            if (chapters != null)
                itemCount += chapters.size();
            if (subjects != null)
                itemCount += subjects.size();
            if (h4List != null)
                itemCount += h4List.size();
            if (h5List != null)
                itemCount += h5List.size();

            // One counter runs across all five lists, so progress keeps rising from list to list
            // instead of restarting.
            int index = 0;
            long ns = System.currentTimeMillis();

            Log.i(REPLACE_TAGS_TAG, "start:replaceTags");

            if (indices != null && !indices.isEmpty()) {
                for (Index indexItem : indices) {
                    if (isCancelled()) {
                        return;
                    }
                    index++;
                    // index is divided by a double, so the fraction is not truncated to zero.
                    double load = 20 * (index / itemCount);
                    Log.i(REPLACE_TAGS_TAG, "80" + load);
                    // Index items are rewritten from getContent, while the other four lists use
                    // getDataSourceContent.
                    indexItem.setContent(replaceTags(indexItem.getContent(), mBookId, indexItem.getDataSourceContentType(), indexItem.getWebId()));
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int) (80 + load), mBookId,-1));
                }
            }

            if (chapters != null && !chapters.isEmpty()) {
                for (Chapter chapter : chapters) {
                    if (isCancelled()) {
                        return;
                    }

                    // This 0 to 100 value only feeds the log line; the posted percent is load2.
                    double load = index / itemCount * 100;
                    Log.i(REPLACE_TAGS_TAG, "80" + load);

                    // The counter is raised before load2, so the first chapter already counts as
                    // done.
                    index++;
                    chapter.setContent(replaceTags(chapter.getDataSourceContent(), mBookId, chapter.getDataSourceContentType(), chapter.getWebId()));
                    double load2 = 20 * (index / itemCount);
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int) (80 + load2), mBookId,-1));
                }
            }
            if (subjects != null && !subjects.isEmpty()) {
                for (Subject subject : subjects) {
                    if (isCancelled()) {
                        return;
                    }
                    double load = index / itemCount * 100;
                    Log.i(REPLACE_TAGS_TAG, "80" + load);
                    index++;
                    subject.setContent(replaceTags(subject.getDataSourceContent(), mBookId, subject.getDataSourceContentType(), subject.getWebId()));
                    double load2 = 20 * (index / itemCount);
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int) (80 + load2), mBookId,-1));
                }
            }
            if (h4List != null && !h4List.isEmpty()) {
                for (H4 h4 : h4List) {
                    if (isCancelled()) {
                        return;
                    }
                    double load = index / itemCount * 100;
                    Log.i(REPLACE_TAGS_TAG, "80" + load);
                    index++;
                    h4.setContent(replaceTags(h4.getDataSourceContent(), mBookId, h4.getDataSourceContentType(), h4.getWebId()));
                    double load2 = 20 * (index / itemCount);
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int) (80 + load2), mBookId,-1));
                }
            }
            if (h5List != null && !h5List.isEmpty()) {
                for (H5 h5 : h5List) {
                    if (isCancelled()) {
                        return;
                    }
                    double load = index / itemCount * 100;
                    Log.i(REPLACE_TAGS_TAG, "80" + load);
                    index++;
                    h5.setContent(replaceTags(h5.getDataSourceContent(), mBookId, h5.getDataSourceContentType(), h5.getWebId()));
                    double load2 = 20 * (index / itemCount);
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int) (80 + load2), mBookId,-1));
                }
            }

            // Elapsed time of the rewriting, in milliseconds, for the log only.
            long ms = (System.currentTimeMillis() - ns);

            Log.i(REPLACE_TAGS_TAG, "ms:" + ms);

        }
    }


    /**
     * Parses the HTML through TagBuilder and stores note and voice elements as reference rows.
     * Notes are removed and voice elements renamed, then the serialized HTML is flattened into one
     * line. Returns an empty string when cancelled, so that item's content is cleared.
     */
    private String replaceTags(String originalContent, Integer _bookId, String contentType, Integer _contentId) {

        if (isCancelled()) {
            return "";
        }

        Log.i(REQUEST_STORY_TAG, "inside replaceTags");

        // The rest of the method works on this jsoup Document, not on the original string.
        Document contentAsDocument = TagBuilder.replaceTags(originalContent); //now replace all tags

        //Note Parse
        for (Element element_note : contentAsDocument.getElementsByAttributeValue("class", "noteBody")) {
            // Only digits of the id are kept, so "note12" gives 12 and an id with no digits gives
            // 0. A digit run beyond int range makes parseInt throw.
            String temp = element_note.attr("id").replaceAll("[\\D]+", "");
            if (temp.isEmpty()) {
                temp = "0";
            }
            Integer _referenceId = Integer.parseInt(temp);
            // Inner HTML is captured before the element is removed, and stored as the reference
            // text.
            String _content = element_note.html();
            Reference reference = new Reference();
            reference.setReferenceId(_referenceId);
            reference.setContent(_content);
            reference.setBookId(_bookId);
            reference.setContentType(contentType);
            reference.setContentId(_contentId);

            // Notes leave the displayed text; their body lives only in the stored Reference.
            element_note.remove();
            ReferencesPersistor.persist(reference);//save reference
        }
        //End Note Parse

        for (Element element_voice : contentAsDocument.getElementsByAttributeValue("class", "voice")) {
            // Voice ids follow the same rule as notes: non-digits are stripped, and an empty
            // result becomes 0.
            String temp = element_voice.attr("id");

            Log.d("ReplaceTags", "element id: " + temp);

            temp = temp.replaceAll("\\D+", "");

            if (temp.isEmpty()) {
                temp = "0";
            }

            Integer _referenceId = Integer.parseInt(temp);
            String _content = element_voice.html();

            // rename the voice element to a tag built from reference id, content type and content id
            element_voice.tagName("v" + _referenceId + contentType.toLowerCase() + _contentId);
            // With class and id gone, the element keeps only its new tag name, such as
            // "v3chapter17" for reference 3, type "Chapter" and content 17. That name matches the
            // stored VoiceReference.
            element_voice.removeAttr("class");
            element_voice.removeAttr("id");

            VoiceReference voiceReference = new VoiceReference();
            voiceReference.setReferenceId(_referenceId);
            voiceReference.setContent(_content);
            voiceReference.setBookId(_bookId);
            // Lowercased to match the tag name built above; a null contentType throws here, though
            // the note loop accepts null.
            voiceReference.setContentType(contentType.toLowerCase());
            voiceReference.setContentId(_contentId);

            VoiceReferencesPersister.persist(voiceReference);//save reference
        }

        // Serializes the modified document, without removed notes and with renamed voice tags, for
        // the string rewriting below.
        String formattedContent = contentAsDocument.html();

        // The order matters. Newlines and spaces around tags are removed first. Then opening <p>
        // tags are dropped and every </p> becomes <size><br/></size>. The replace("\\n") calls
        // remove the literal backslash-n text, not line breaks. Four private-use characters become
        // "*". Spaces around spans and voice tags are added last so the earlier trimming cannot
        // undo them.
        return formattedContent.replaceAll("\\n", "")
                .replaceAll(">[ ]+", ">")
                .replaceAll("[ ]+<", "<")
                .replaceAll("<p.*?>", "")
                .replaceAll("</p>", "<size><br/></size>")
                .replaceAll("</br.*?>", "<br/>")
                .replace("\\n", "")
                .replace("\\r", "")
                .replace("<u>", " ")
                .replace("</u>", " ")
                .replace("\uf07c", "*")
                .replace("\uf0ef", "*")
                .replace("\uf097", "*")
                .replace("\uf0b3", "*")
                .replace("<small\\/>", "")
                .replace("<small>", "")
                .replaceAll("</span>", " </span> ")
                .replace("<span", " <span")
                .replaceAll("(</v\\d+\\w*>)", " $1 ")
                .replaceAll("(<v\\d)", " $1");

    }
}
