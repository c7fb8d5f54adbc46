// Stand-in for the ads SDK's PublisherViewOptions (named in signatures only).
package options;

public class PublisherViewOptions {
}
