/*
 * Contract for a node in a content tree, giving its id, content, content type, title, level and
 * child nodes of the same type.
 */
package my.smart.reader.models;

import java.util.List;

public interface DataSource {

    public Integer getDataSourceContentId();

    public String getDataSourceContent();

    public int getDataSourceLevel();

    public String getDataSourceTitle();

    public List<DataSource> getDataSourceChilds();

    public String getDataSourceContentType();
}
