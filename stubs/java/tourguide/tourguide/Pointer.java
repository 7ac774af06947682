// Stand-in for the TourGuide library (not served): the pointer of a tour step.
package tourguide.tourguide;

public class Pointer {
}
