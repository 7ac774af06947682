// Stand-in for the TourGuide library (not served): the tool tip of a tour step.
package tourguide.tourguide;

public class ToolTip {

    String title = "";
    String description = "";

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }
}
