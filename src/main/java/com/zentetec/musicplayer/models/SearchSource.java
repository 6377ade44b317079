/*
 * Describes the web sources the app can search. Each SearchProvider constant wraps one
 * SearchSource holding an id, base address, display name, short name, domain and two URL
 * templates.
 */
package com.zentetec.musicplayer.models;

public class SearchSource {
    public int sourceId;
    public String baseUrl;
    public String sourceName;
    public String shortName;
    public String domain;
    public String searchUrlTemplate;
    public String searchUrlWithPageTemplate;

    public SearchSource(int sourceId, String baseUrl, String sourceName, String shortName, String domain,
                        String searchUrlTemplate, String searchUrlWithPageTemplate) {
        this.sourceId = sourceId;
        this.baseUrl = baseUrl;
        this.sourceName = sourceName;
        this.shortName = shortName;
        this.domain = domain;
        this.searchUrlTemplate = searchUrlTemplate;
        this.searchUrlWithPageTemplate = searchUrlWithPageTemplate;
    }

    /**
     * The URL templates hold {q} for the query and {p} for the page number, which callers replace.
     * The paged template is the plain search address with a page part added.
     */
    public enum SearchProvider {
        /**
         * sourceId is 2 here and 1 for the second constant, the reverse of their ordinal order, so
         * lookups by id must read sourceId rather than ordinal().
         */
        MP3PN(new SearchSource(2,
                "http://mp3pn.biz",
                "Source 1",
                "S1",
                "mp3pn.biz",
                "http://mp3pn.biz/search/s/f/{q}/",
                "http://mp3pn.biz/search/s/f/{q}/page/{p}/")),
        TUBIDY(new SearchSource(1,
                "http://tubidy.mobi",
                "Source 2",
                "S2",
                "tubidy.mobi/",
                "http://tubidy.mobi/search.php?q={q}",
                "http://tubidy.mobi/search.php?q={q}&pn={p}"));

        private SearchSource source;

        SearchProvider(SearchSource source) {
            this.source = source;
        }

        public SearchSource getSource()
        {
            return this.source;
        }
    }
}
