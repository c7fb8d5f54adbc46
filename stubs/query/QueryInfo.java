// Stand-in for the ads SDK's public QueryInfo (the served 19.0.1 one has no getDetails()).
package query;

public class QueryInfo {
    private final Details details;

    public QueryInfo(String query) {
        this.details = new Details(query);
    }

    public String getQuery() {
        return details.getQueryString();
    }

    public Details getDetails() {
        return details;
    }

    public static final class Details {
        private final String queryString;

        Details(String queryString) {
            this.queryString = queryString;
        }

        public String getQueryString() {
            return queryString;
        }
    }
}
