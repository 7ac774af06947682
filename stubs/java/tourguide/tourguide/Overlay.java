// Stand-in for the TourGuide library (not served): the overlay of a tour step.
package tourguide.tourguide;

public class Overlay {
}
