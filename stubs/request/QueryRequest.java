// Stand-in for the ads SDK's search-query request: the query an ad request carries.
package request;

public class QueryRequest {
    private final String query;

    public QueryRequest(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
