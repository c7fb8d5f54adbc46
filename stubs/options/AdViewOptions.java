// Stand-in for the ads SDK's AdViewOptions (named in signatures only).
package options;

public class AdViewOptions {
}
