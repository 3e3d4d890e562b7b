-- The sample database of destination norvetro2015. The build runs this file through Debian's
-- sqlite3 into target/generated-assets/items.db.wmv; DAB.unpackDatabase copies that asset to
-- <files>/database.db on the first start.
--
-- Each theme and each listing is written once, as the JSON the update server sends
-- (api/themes, api/locations). The rows of lcore_en, ld_en, t2l and ltext_en are then derived from
-- that JSON the way DB.addOrUpdateTheme, DB.addOrUpdateLocation and DB.fullTextUpdateLocation
-- derive them, so the shipped database looks like one the updater wrote and then indexed.
-- Every checksum is '2026-12-01', as in the bundle's checksums.json. The journal mode stays
-- sqlite's default, DELETE.

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE lcore_en (
  guid TEXT NOT NULL,
  itype INTEGER NOT NULL DEFAULT 0,   -- 0 listing, 1 theme, 2 file
  checksum TEXT,
  ltype TEXT,
  title TEXT,
  themes TEXT,                        -- theme guids joined with ","
  lat REAL,
  lon REAL,
  event_start TEXT,                   -- yyyy-MM-dd
  event_end TEXT,
  neighbourhood TEXT,
  flags INTEGER DEFAULT 0,            -- 1 inaccurate, 2 featured, 4 ignore in nearby; themes 0x10, 0x20
  fulltext INTEGER DEFAULT 0,         -- 1: indexed in ltext_en
  d TEXT,                             -- a theme's JSON; NULL for listings, whose JSON is in ld_en
  PRIMARY KEY (guid, itype));
CREATE TABLE ld_en (guid TEXT PRIMARY KEY, d TEXT);
CREATE VIRTUAL TABLE ltext_en USING fts4 (guid, title, summary, locality, keywords);
CREATE TABLE t2l (tguid TEXT NOT NULL, lguid TEXT NOT NULL, UNIQUE (tguid, lguid));

-- ---------------------------------------------------------------------------------------------
-- Themes. The screens look them up by otitle (HIHelper.getThemeByTitle); ThemeManagerDB keeps a
-- theme only when at least one listing below names it.
-- ---------------------------------------------------------------------------------------------
CREATE TEMP TABLE theme (d TEXT);
INSERT INTO theme VALUES
-- home tiles Food and Wine, Play, Stay, Points of Interest; map filters
('{"guid":"t-food","title":"Food and Wine","otitle":"Food and Wine","sort":1,"imagePath":"l/media/black_summercocktail.png",
  "subthemes":["t-food-restaurants","t-food-bars","t-food-takeaway"]}'),
('{"guid":"t-food-restaurants","title":"Restaurants (Food and Wine)","otitle":"Restaurants (Food and Wine)","supertheme":"t-food","sort":1,"imagePath":"l/media/black_summercocktail.png"}'),
('{"guid":"t-food-bars","title":"Bars and Cafes (Food and Wine)","otitle":"Bars and Cafes (Food and Wine)","supertheme":"t-food","sort":2,"imagePath":"l/media/black_summercocktail.png"}'),
('{"guid":"t-food-takeaway","title":"Takeaway (Food and Wine)","otitle":"Takeaway (Food and Wine)","supertheme":"t-food","sort":3,"imagePath":"l/media/black_pizza.png"}'),
('{"guid":"t-play","title":"Play","otitle":"Play","sort":2,"imagePath":"l/media/black_kayak.png",
  "subthemes":["t-play-tours","t-play-spa"]}'),
('{"guid":"t-play-tours","title":"Tours and Activities (Play)","otitle":"Tours and Activities (Play)","supertheme":"t-play","sort":1,"imagePath":"l/media/black_kayak.png"}'),
('{"guid":"t-play-spa","title":"Spa and Wellbeing (Play)","otitle":"Spa and Wellbeing (Play)","supertheme":"t-play","sort":2,"imagePath":"l/media/black_kayak.png"}'),
('{"guid":"t-sleep","title":"Sleep","otitle":"Sleep","sort":3,"imagePath":"l/media/black_stay.png"}'),
('{"guid":"t-poi","title":"Points of Interest","otitle":"Points of Interest","sort":4,"imagePath":"l/media/black_palmtree.png",
  "subthemes":["t-poi-services","t-poi-lookouts"]}'),
('{"guid":"t-poi-services","title":"Services (Points of Interest)","otitle":"Services (Points of Interest)","supertheme":"t-poi","sort":1,"imagePath":"l/media/black_section_info.png"}'),
('{"guid":"t-poi-lookouts","title":"Lookouts (Points of Interest)","otitle":"Lookouts (Points of Interest)","supertheme":"t-poi","sort":2,"imagePath":"l/media/black_palmtree.png"}'),
-- Getting Around: Self Guided Tours (HIDownloadProvider, tour stops), timetables, map transport filter
('{"guid":"t-tours","title":"Self Guided Tours","otitle":"Self Guided Tours","sort":5,"imagePath":"l/media/black_audiotours.png",
  "subthemes":["t-tours-resort","t-tours-marina"]}'),
('{"guid":"t-tours-resort","title":"Resort Walk (Self Guided Tours)","otitle":"Resort Walk (Self Guided Tours)","supertheme":"t-tours","sort":1,"imagePath":"l/media/black_audiotours.png"}'),
('{"guid":"t-tours-marina","title":"Marina Walk (Self Guided Tours)","otitle":"Marina Walk (Self Guided Tours)","supertheme":"t-tours","sort":2,"imagePath":"l/media/black_audiotours.png"}'),
('{"guid":"t-bus","title":"Bus Schedule","otitle":"Bus Schedule","sort":6,"imagePath":"l/media/black_category_shuttlebus.png"}'),
('{"guid":"t-ferry","title":"Ferry Schedule","otitle":"Ferry Schedule","sort":7,"imagePath":"l/media/black_category_ferry.png"}'),
('{"guid":"t-transport","title":"_TRANSPORT","otitle":"_TRANSPORT","sort":8,"imagePath":"l/media/black_compass.png"}'),
-- What's On (guest screen, detail pages; the staff screens pick a subtheme, "All Staff Activities" first)
('{"guid":"t-whatson","title":"What''s On","otitle":"What''s On","ltype":"event","sort":9,"imagePath":"l/media/black_icon_calendar.png",
  "subthemes":["t-whatson-all","t-whatson-sport"]}'),
('{"guid":"t-whatson-all","title":"All Staff Activities","otitle":"All Staff Activities","ltype":"event","supertheme":"t-whatson","sort":1,"imagePath":"l/media/black_icon_calendar.png"}'),
('{"guid":"t-whatson-sport","title":"Sport","otitle":"Sport","ltype":"event","supertheme":"t-whatson","sort":2,"imagePath":"l/media/black_icon_calendar.png"}'),
('{"guid":"t-hours","title":"Opening Hours","otitle":"Opening Hours","ltype":"event","sort":10}'),
('{"guid":"t-announcements","title":"Announcements","otitle":"Announcements","sort":11,"imagePath":"l/media/black_section_star.png"}'),
('{"guid":"t-offers","title":"Special Offers","otitle":"Special Offers","ltype":"coupon","sort":12,"imagePath":"l/media/black_specials.png"}'),
-- staff app screens
('{"guid":"t-staff-announcements","title":"Staff Announcements","otitle":"Staff Announcements","sort":13,"imagePath":"l/media/black_section_star.png"}'),
('{"guid":"t-jobs","title":"Positions Vacant","otitle":"Positions Vacant","sort":14,"imagePath":"l/media/black_section_info.png",
  "subthemes":["t-jobs-all","t-jobs-hospitality"]}'),
('{"guid":"t-jobs-all","title":"All Positions","otitle":"All Positions","supertheme":"t-jobs","sort":1,"imagePath":"l/media/black_section_info.png"}'),
('{"guid":"t-jobs-hospitality","title":"Hospitality","otitle":"Hospitality","supertheme":"t-jobs","sort":2,"imagePath":"l/media/black_section_info.png"}'),
-- WiFi hotspots: Points of Interest's "WiFi Hotspots" row opens the map on this theme
('{"guid":"t-wifi","title":"WiFi","otitle":"WiFi","sort":15,"imagePath":"l/media/dpj_wifi_black.png"}');

-- ---------------------------------------------------------------------------------------------
-- Listings: places, pages (drawer and Getting Around open them by title), timetables, events,
-- opening hours, announcements, coupons and staff items.
-- ---------------------------------------------------------------------------------------------
CREATE TEMP TABLE listing (d TEXT);
INSERT INTO listing VALUES
-- Food and Wine
('{"guid":"l-anchor-bistro","title":"Anchor Bistro","themes":["t-food","t-food-restaurants"],"lat":-20.3489,"lon":148.9509,
  "summary":"Seafood and grills on the marina boardwalk","locality":"Marina Village","street_address":"1 Front Street",
  "keywords":"restaurant seafood dinner lunch","content":"<p>Fresh local seafood, steaks and salads, with tables on the boardwalk.</p>",
  "phone":"+61 7 5555 0101","menu_url":"https://www.resort.example/menus/anchor-bistro.pdf","booking_url":"https://www.resort.example/book/anchor-bistro"}'),
('{"guid":"l-harbour-grill","title":"Harbourside Grill","themes":["t-food","t-food-restaurants"],"lat":-20.3495,"lon":148.9521,
  "summary":"Wood-fired grill with harbour views","locality":"Marina Village","keywords":"restaurant grill dinner",
  "content":"<p>Wood-fired dishes and a long wine list, open for dinner.</p>","phone":"+61 7 5555 0102",
  "documents":[{"title":"Dinner menu","item_class":"menu","pdf_url":"https://www.resort.example/menus/harbourside-dinner.pdf"},
               {"title":"Wine list","item_class":"pdf","pdf_url":"https://www.resort.example/menus/harbourside-wine.pdf"}]}'),
('{"guid":"l-lagoon-cafe","title":"Lagoon Cafe","themes":["t-food","t-food-bars"],"lat":-20.3541,"lon":148.9577,
  "summary":"Coffee, breakfast and light lunches by the pool","locality":"Resort Centre","keywords":"cafe coffee breakfast",
  "content":"<p>Coffee, cakes and breakfast all day beside the lagoon pool.</p>","phone":"+61 7 5555 0103"}'),
('{"guid":"l-sunset-bar","title":"Sunset Bar","themes":["t-food","t-food-bars"],"lat":-20.3552,"lon":148.9590,
  "summary":"Cocktails on the beach at sundown","locality":"Catseye Beach","keywords":"bar cocktails drinks",
  "content":"<p>Cocktails and share plates on the sand, from 4pm daily.</p>"}'),
('{"guid":"l-island-pizzeria","title":"Island Pizzeria","themes":["t-food","t-food-takeaway"],"lat":-20.3492,"lon":148.9514,
  "summary":"Pizza to eat in, take away or have delivered","locality":"Marina Village","keywords":"pizza takeaway delivery",
  "content":"<p>Wood-fired pizza, pick-up and delivery across the island.</p>","phone":"+61 7 5555 0104"}'),
('{"guid":"l-deli","title":"Marina Deli and Bakery","themes":["t-food","t-food-takeaway"],"lat":-20.3485,"lon":148.9503,
  "summary":"Fresh bread, pies and picnic boxes","locality":"Marina Village","keywords":"bakery deli takeaway picnic",
  "content":"<p>Bread baked every morning, pies, sandwiches and picnic boxes.</p>"}'),
-- Play
('{"guid":"l-reef-cruise","title":"Reef Day Cruise","themes":["t-play","t-play-tours"],"lat":-20.3481,"lon":148.9498,
  "summary":"A full day on the outer reef","locality":"Marina Village","keywords":"reef snorkel cruise tour",
  "content":"<p>Snorkel and dive the outer reef, lunch included.</p>","featured":true,
  "booking_url":"https://www.resort.example/book/reef-cruise","video":"https://video.resort.example/reef-cruise.mp4"}'),
('{"guid":"l-kayak-hire","title":"Kayak Hire","themes":["t-play","t-play-tours"],"lat":-20.3557,"lon":148.9596,
  "summary":"Single and double kayaks by the hour","locality":"Catseye Beach","keywords":"kayak paddle beach hire",
  "content":"<p>Kayaks, paddle boards and snorkel sets for hire on the beach.</p>","phone":"+61 7 5555 0105"}'),
('{"guid":"l-day-spa","title":"Island Day Spa","themes":["t-play","t-play-spa"],"lat":-20.3538,"lon":148.9569,
  "summary":"Massage and treatments","locality":"Resort Centre","keywords":"spa massage wellbeing",
  "content":"<p>Massage, facials and treatments in garden rooms.</p>","email":"spa@resort.example",
  "treatment_url":"https://www.resort.example/spa/treatments.pdf","booking_url":"https://www.resort.example/book/spa"}'),
-- Sleep
('{"guid":"l-coral-sands","title":"Coral Sands Hotel","themes":["t-sleep"],"lat":-20.3547,"lon":148.9584,"featured":true,
  "summary":"Beachfront rooms and suites","locality":"Catseye Beach","keywords":"hotel accommodation beach",
  "content":"<p>Rooms and suites facing Catseye Beach, with two pools.</p>","phone":"+61 7 5555 0201",
  "email":"stay@resort.example","booking_url":"https://www.resort.example/book/coral-sands"}'),
('{"guid":"l-palm-grove","title":"Palm Grove Bungalows","themes":["t-sleep"],"lat":-20.3561,"lon":148.9571,
  "summary":"Garden bungalows among the palms","locality":"Resort Centre","keywords":"bungalow accommodation garden",
  "content":"<p>Free-standing bungalows in tropical gardens.</p>","booking_url":"https://www.resort.example/book/palm-grove"}'),
('{"guid":"l-lagoon-lodge","title":"Lagoon Lodge","themes":["t-sleep"],"lat":-20.3533,"lon":148.9562,
  "summary":"Family rooms next to the lagoon pool","locality":"Resort Centre","keywords":"lodge family accommodation",
  "content":"<p>Family rooms with kitchenettes, a short walk from the beach.</p>","phone":"+61 7 5555 0202"}'),
-- Points of Interest; the two pages the drawer opens by title
('{"guid":"l-medical-centre","title":"Medical Centre","themes":["t-poi","t-poi-services"],"lat":-20.3496,"lon":148.9531,
  "summary":"Doctor and pharmacy","locality":"Marina Village","keywords":"doctor medical pharmacy",
  "content":"<p>A doctor and nurse are on call every day.</p>","phone":"+61 7 5555 0301"}'),
('{"guid":"l-post-office","title":"Post Office","themes":["t-poi","t-poi-services"],"lat":-20.3490,"lon":148.9525,
  "summary":"Post, parcels and banking","locality":"Marina Village","keywords":"post mail bank",
  "content":"<p>Mail, parcels and banking, weekdays 9am to 5pm.</p>"}'),
('{"guid":"l-summit-lookout","title":"Summit Lookout","themes":["t-poi","t-poi-lookouts"],"lat":-20.3650,"lon":148.9700,
  "summary":"The highest point on the island","keywords":"lookout walk views","content":"<p>A steep walk to views over the islands.</p>"}'),
('{"guid":"l-hilltop-lookout","title":"Hilltop Lookout","themes":["t-poi","t-poi-lookouts"],"lat":-20.3523,"lon":148.9610,
  "summary":"Sunset views above the resort","keywords":"lookout sunset views","content":"<p>A short climb to the best sunset on the island.</p>"}'),
('{"guid":"l-about","title":"About Hamilton Island","ltype":"page","themes":["t-poi"],"lat":-20.3500,"lon":148.9550,"inaccurate":true,
  "content":"<p>An island resort in the reef, with beaches, walks, dining and a marina.</p><p>This guide lists places to eat, stay and play, the shuttle and ferry timetables and what is on each day.</p>"}'),
('{"guid":"l-emergency","title":"Emergency Information","ltype":"page","themes":["t-poi","t-poi-services"],"lat":-20.3496,"lon":148.9531,"inaccurate":true,
  "content":"<p>In an emergency call 000.</p><p>The Medical Centre in Marina Village is on call around the clock.</p>","phone":"000"}'),
-- WiFi hotspots (the map marks listings inside lat -21..-20, lon 148..149)
('{"guid":"l-wifi-marina","title":"Marina Village WiFi","themes":["t-wifi"],"lat":-20.3488,"lon":148.9512,
  "summary":"Free WiFi along the boardwalk","locality":"Marina Village","keywords":"wifi internet hotspot",
  "content":"<p>Free WiFi for guests along the marina boardwalk.</p>"}'),
('{"guid":"l-wifi-resort","title":"Resort Centre WiFi","themes":["t-wifi"],"lat":-20.3540,"lon":148.9574,
  "summary":"Free WiFi in the lobby and by the lagoon pool","locality":"Resort Centre","keywords":"wifi internet hotspot",
  "content":"<p>Free WiFi in the resort lobby and around the lagoon pool.</p>"}'),
('{"guid":"l-wifi-airport","title":"Airport Terminal WiFi","themes":["t-wifi"],"lat":-20.3580,"lon":148.9519,
  "summary":"Free WiFi in the departure lounge","keywords":"wifi internet hotspot airport",
  "content":"<p>Free WiFi in the airport departure lounge.</p>"}'),
-- Self Guided Tours (audio tour stops)
('{"guid":"l-tour-beach","title":"Catseye Beach","themes":["t-tours","t-tours-resort"],"lat":-20.3555,"lon":148.9593,"sort":1,
  "summary":"Stop 1","content":"<p>The main beach, sheltered by the reef.</p>","audio":"http://audio.resort.example/tours/resort-1.mp3"}'),
('{"guid":"l-tour-gardens","title":"Resort Gardens","themes":["t-tours","t-tours-resort"],"lat":-20.3545,"lon":148.9575,"sort":2,
  "summary":"Stop 2","content":"<p>Native palms and flowering trees.</p>","audio":"http://audio.resort.example/tours/resort-2.mp3"}'),
('{"guid":"l-tour-harbour","title":"Harbour Wall","themes":["t-tours","t-tours-marina"],"lat":-20.3478,"lon":148.9495,"sort":1,
  "summary":"Stop 1","content":"<p>Where the ferries and yachts come in.</p>","audio":"http://audio.resort.example/tours/marina-1.mp3"}'),
('{"guid":"l-tour-chapel","title":"Chapel Hill","themes":["t-tours","t-tours-marina"],"lat":-20.3470,"lon":148.9530,"sort":2,
  "summary":"Stop 2","content":"<p>The hilltop chapel above the marina.</p>","audio":"http://audio.resort.example/tours/marina-2.mp3"}'),
-- Getting Around: pages opened by title, on the map as _TRANSPORT
('{"guid":"l-shuttle","title":"Free Island Shuttle","ltype":"page","themes":["t-transport"],"lat":-20.3540,"lon":148.9570,
  "content":"<p>Free shuttle buses run around the island every day. The Green route loops the resort and the Blue route runs to the marina.</p>"}'),
('{"guid":"l-ferry-info","title":"Ferry Information","ltype":"page","themes":["t-transport"],"lat":-20.3480,"lon":148.9500,
  "content":"<p>Ferries leave the Marina Ferry Terminal for the mainland several times a day.</p>","phone":"+61 7 5555 0401",
  "structured":{"links":[{"guid":"l-ferry-shute","title":"Marina to Shute Harbour"},{"guid":"l-ferry-airlie","title":"Marina to Airlie Beach"}]}}'),
('{"guid":"l-buggy-hire","title":"Buggy Hire","themes":["t-transport"],"lat":-20.3498,"lon":148.9535,
  "summary":"Golf buggies by the hour or day","keywords":"buggy hire transport","content":"<p>Explore the island by golf buggy.</p>",
  "phone":"+61 7 5555 0402","booking_url":"https://www.resort.example/book/buggy"}'),
('{"guid":"l-airport","title":"Great Barrier Reef Airport","themes":["t-transport"],"lat":-20.3581,"lon":148.9517,
  "summary":"Flights to the mainland cities","keywords":"airport flights","content":"<p>Daily flights to the mainland. Check in 45 minutes before departure.</p>",
  "url":"http://www.flights.example/"}'),
('{"guid":"l-marina","title":"Hamilton Island Marina","themes":["t-transport"],"lat":-20.3484,"lon":148.9500,
  "summary":"Berths, fuel and charters","keywords":"marina boats berths","content":"<p>Berths for visiting yachts, fuel and boat charters.</p>",
  "phone":"+61 7 5555 0403","email":"marina@resort.example"}'),
('{"guid":"l-resort-link","title":"Resort Link","ltype":"page","themes":["t-transport"],"lat":-20.3560,"lon":148.9580,
  "content":"<p>Resort Link coaches meet every flight and ferry and take guests and luggage to their hotel.</p>"}'),
-- Bus Schedule: one listing per stop; undated departures run every day
('{"guid":"l-bus-marina","title":"Marina Village Stop","themes":["t-bus"],"lat":-20.3487,"lon":148.9506,"summary":"Stop 1",
  "event_schedule":[
    {"title":"Green Shuttle Route","event_time":705,"event_times":"07:05"},{"title":"Green Shuttle Route","event_time":1005,"event_times":"10:05"},
    {"title":"Green Shuttle Route","event_time":1305,"event_times":"13:05"},{"title":"Green Shuttle Route","event_time":1605,"event_times":"16:05"},
    {"title":"Green Shuttle Route","event_time":1905,"event_times":"19:05"},{"title":"Green Shuttle Route","event_time":2205,"event_times":"22:05"},
    {"title":"Blue Shuttle Route (Airport)","event_time":830,"event_times":"08:30"},{"title":"Blue Shuttle Route (Airport)","event_time":1230,"event_times":"12:30"},
    {"title":"Blue Shuttle Route (Airport)","event_time":1730,"event_times":"17:30"},{"title":"Blue Shuttle Route (Airport)","event_time":2330,"event_times":"23:30"}]}'),
('{"guid":"l-bus-resort","title":"Resort Centre Stop","themes":["t-bus"],"lat":-20.3544,"lon":148.9580,"summary":"Stop 2",
  "event_schedule":[
    {"title":"Green Shuttle Route","event_time":715,"event_times":"07:15"},{"title":"Green Shuttle Route","event_time":1015,"event_times":"10:15"},
    {"title":"Green Shuttle Route","event_time":1315,"event_times":"13:15"},{"title":"Green Shuttle Route","event_time":1615,"event_times":"16:15"},
    {"title":"Green Shuttle Route","event_time":1915,"event_times":"19:15"},{"title":"Green Shuttle Route","event_time":2215,"event_times":"22:15"},
    {"title":"Purple Shuttle Route","event_time":600,"event_times":"06:00"},{"title":"Purple Shuttle Route","event_time":2345,"event_times":"23:45"}]}'),
('{"guid":"l-bus-airport","title":"Airport Stop","themes":["t-bus"],"lat":-20.3578,"lon":148.9522,"summary":"Stop 3",
  "event_schedule":[
    {"title":"Blue Shuttle Route (Airport)","event_time":845,"event_times":"08:45"},{"title":"Blue Shuttle Route (Airport)","event_time":1245,"event_times":"12:45"},
    {"title":"Blue Shuttle Route (Airport)","event_time":1745,"event_times":"17:45"},{"title":"Blue Shuttle Route (Airport)","event_time":2345,"event_times":"23:45"}]}'),
-- Ferry Schedule: one listing per route, titled with its departure point; event_days are ISO weekdays
('{"guid":"l-ferry-shute","title":"Marina Ferry Terminal","themes":["t-ferry"],"lat":-20.3480,"lon":148.9497,
  "structured":{"route":"Marina to Shute Harbour","departure_title":"Marina Ferry Terminal","departure_times":"07:30, 12:00, 16:30, 21:00",
                "arrival_title":"Shute Harbour","arrival_times":"08:10, 12:40, 17:10, 21:40"},
  "event_schedule":[{"event_time":730,"event_times":"07:30","event_days":"1234567"},{"event_time":1200,"event_times":"12:00","event_days":"1234567"},
                    {"event_time":1630,"event_times":"16:30","event_days":"1234567"},{"event_time":2100,"event_times":"21:00","event_days":"1234567"}]}'),
('{"guid":"l-ferry-airlie","title":"Marina Ferry Terminal","themes":["t-ferry"],"lat":-20.3480,"lon":148.9497,
  "structured":{"route":"Marina to Airlie Beach","departure_title":"Marina Ferry Terminal","departure_times":"08:15, 17:45",
                "arrival_title":"Airlie Beach","arrival_times":"09:15, 18:45"},
  "event_schedule":[{"event_time":815,"event_times":"08:15","event_days":"12345"},{"event_time":1745,"event_times":"17:45","event_days":"12345"},
                    {"event_time":1000,"event_times":"10:00","event_days":"67"}]}'),
('{"guid":"l-ferry-return","title":"Shute Harbour","themes":["t-ferry"],"lat":-20.2910,"lon":148.7850,
  "structured":{"route":"Shute Harbour to Marina","departure_title":"Shute Harbour","departure_times":"08:30, 13:00, 17:30, 22:00",
                "arrival_title":"Marina Ferry Terminal","arrival_times":"09:10, 13:40, 18:10, 22:40"},
  "event_schedule":[{"event_time":830,"event_times":"08:30","event_days":"1234567"},{"event_time":1300,"event_times":"13:00","event_days":"1234567"},
                    {"event_time":1730,"event_times":"17:30","event_days":"1234567"},{"event_time":2200,"event_times":"22:00","event_days":"1234567"}]}'),
-- What's On: client_1 names the venue whose detail page lists the event; event_schedule is filled below
('{"guid":"l-whatson-volleyball","title":"Beach Volleyball","ltype":"event","themes":["t-whatson","t-whatson-all","t-whatson-sport"],
  "lat":-20.3553,"lon":148.9591,"event_start":"2026-12-01","event_end":"2030-12-31","client_1":"l-coral-sands",
  "summary":"Social games on Catseye Beach","content":"<p>Teams are made up on the sand, all welcome.</p>"}'),
('{"guid":"l-whatson-trivia","title":"Trivia Night","ltype":"event","themes":["t-whatson","t-whatson-all"],
  "lat":-20.3489,"lon":148.9509,"event_start":"2026-12-02","event_end":"2030-12-28","client_1":"l-anchor-bistro",
  "summary":"Quiz night at Anchor Bistro","content":"<p>Teams of up to six, prizes for the top three.</p>"}'),
('{"guid":"l-whatson-yoga","title":"Sunrise Yoga","ltype":"event","themes":["t-whatson","t-whatson-all","t-whatson-sport"],
  "lat":-20.3538,"lon":148.9569,"event_start":"2026-12-01","event_end":"2030-12-31","client_1":"l-day-spa",
  "summary":"An hour of yoga on the spa lawn","content":"<p>Mats are provided. Bring water and a towel.</p>"}'),
-- Opening Hours of venues (client_1); event_schedule is filled below
('{"guid":"l-hours-anchor-bistro","title":"Anchor Bistro Opening Hours","ltype":"event","themes":["t-hours"],"lat":-20.3489,"lon":148.9509,"inaccurate":true,"client_1":"l-anchor-bistro"}'),
('{"guid":"l-hours-lagoon-cafe","title":"Lagoon Cafe Opening Hours","ltype":"event","themes":["t-hours"],"lat":-20.3541,"lon":148.9577,"inaccurate":true,"client_1":"l-lagoon-cafe"}'),
('{"guid":"l-hours-day-spa","title":"Island Day Spa Opening Hours","ltype":"event","themes":["t-hours"],"lat":-20.3538,"lon":148.9569,"inaccurate":true,"client_1":"l-day-spa"}'),
-- Announcements: listed from their start date on
('{"guid":"l-announce-timetable","title":"New Shuttle Timetable","ltype":"page","themes":["t-announcements"],"lat":-20.3540,"lon":148.9570,"inaccurate":true,
  "event_start":"2026-01-15","summary":"The shuttle runs later in the evening","content":"<p>The Purple route now runs until 23:45 every night.</p>"}'),
('{"guid":"l-announce-pool","title":"Lagoon Pool Maintenance","ltype":"page","themes":["t-announcements"],"lat":-20.3541,"lon":148.9577,"inaccurate":true,
  "event_start":"2026-06-01","summary":"Part of the lagoon pool is closed on Mondays","content":"<p>The shallow end is closed for cleaning on Monday mornings.</p>"}'),
-- Special Offers (coupons): shown until event_end; structured.association names the venue of client_1
('{"guid":"l-offer-cocktails","title":"Two Cocktails for One","ltype":"coupon","themes":["t-offers"],"lat":-20.3552,"lon":148.9590,
  "event_start":"2026-01-01","event_end":"2030-12-31","client_1":"l-sunset-bar","summary":"At Sunset Bar, 4pm to 6pm",
  "content":"<p>Show this coupon at the bar for two cocktails for the price of one.</p>",
  "structured":{"association":"Sunset Bar","end_readable":"31 December 2030"}}'),
('{"guid":"l-offer-stay","title":"Stay Four Nights, Pay Three","ltype":"coupon","themes":["t-offers"],"lat":-20.3547,"lon":148.9584,
  "event_start":"2026-01-01","client_1":"l-coral-sands","summary":"At Coral Sands Hotel",
  "content":"<p>Book four nights and the fourth is free.</p>","structured":{"association":"Coral Sands Hotel"}}'),
-- staff app
('{"guid":"l-staff-bbq","title":"Staff Barbecue","ltype":"page","themes":["t-staff-announcements"],"lat":-20.3500,"lon":148.9540,
  "summary":"Friday evening at the staff village","content":"<p>Food and drinks from 6pm, bring a friend.</p>"}'),
('{"guid":"l-staff-uniforms","title":"New Uniforms","ltype":"page","themes":["t-staff-announcements"],"lat":-20.3500,"lon":148.9540,
  "summary":"Collect yours from the laundry","content":"<p>The laundry hands out new uniforms from Monday.</p>"}'),
('{"guid":"l-job-chef","title":"Chef de Partie","ltype":"page","themes":["t-jobs","t-jobs-all","t-jobs-hospitality"],"lat":-20.3489,"lon":148.9509,
  "summary":"Full time, Anchor Bistro","content":"<p>Three years of experience in a busy kitchen.</p>","email":"jobs@resort.example"}'),
('{"guid":"l-job-grounds","title":"Groundskeeper","ltype":"page","themes":["t-jobs","t-jobs-all"],"lat":-20.3561,"lon":148.9571,
  "summary":"Full time, resort gardens","content":"<p>Care of the gardens and lawns of the resort.</p>","email":"jobs@resort.example"}');

-- Dated schedules: What's On events and opening hours repeat on ISO weekdays (1 Monday ... 7
-- Sunday); each day of 2026-12-01 .. 2030-12-31 gets one event_schedule entry per matching rule.
CREATE TEMP TABLE day (date TEXT);
WITH RECURSIVE d(date) AS (SELECT '2026-12-01' UNION ALL SELECT date(date, '+1 day') FROM d WHERE date < '2030-12-31')
INSERT INTO day SELECT date FROM d;

CREATE TEMP TABLE weekly (guid TEXT, days TEXT, entry TEXT);
INSERT INTO weekly VALUES
('l-whatson-volleyball',  '1234567', '{"event_time":1600,"event_duration":60,"event_times":"16:00","event_ends":"17:00"}'),
('l-whatson-trivia',      '36',      '{"event_time":1930,"event_duration":120,"event_times":"19:30","event_ends":"21:30"}'),
('l-whatson-yoga',        '12457',   '{"event_time":630,"event_duration":60,"event_times":"06:30","event_ends":"07:30"}'),
('l-hours-anchor-bistro', '1234567', '{"event_times":"11:30 - 21:30"}'),
('l-hours-lagoon-cafe',   '123456',  '{"event_times":"07:00 - 16:00"}'),
('l-hours-day-spa',       '1234567', '{"event_times":"09:00 - 19:00"}');

UPDATE listing SET d = json_set(d, '$.event_schedule', (
    SELECT json_group_array(json(entry)) FROM (
      SELECT json_patch(json_object('event_start', day.date), weekly.entry) AS entry
      FROM weekly JOIN day ON instr(weekly.days, (strftime('%w', day.date) + 6) % 7 + 1) > 0
      WHERE weekly.guid = json_extract(listing.d, '$.guid')
      ORDER BY day.date)))
WHERE json_extract(d, '$.guid') IN (SELECT guid FROM weekly);

-- ---------------------------------------------------------------------------------------------
-- The tables the app reads, derived from the JSON above.
-- ---------------------------------------------------------------------------------------------
UPDATE theme SET d = json_set(d, '$.checksum', '2026-12-01');
UPDATE listing SET d = json_set(d, '$.checksum', '2026-12-01');

INSERT INTO lcore_en (guid, itype, checksum, title, ltype, flags, d)
SELECT json_extract(d, '$.guid'), 1, json_extract(d, '$.checksum'), json_extract(d, '$.title'),
       coalesce(json_extract(d, '$.ltype'), 'listing'),
       16 | (CASE WHEN json_extract(d, '$.supertheme') IS NULL THEN 0 ELSE 32 END), json(d)
FROM theme;

INSERT INTO ld_en (guid, d) SELECT json_extract(d, '$.guid'), json(d) FROM listing;

INSERT INTO lcore_en (guid, itype, checksum, ltype, title, themes, lat, lon, event_start, event_end, neighbourhood, flags, fulltext, d)
SELECT guid, 0, json_extract(d, '$.checksum'), coalesce(json_extract(d, '$.ltype'), 'listing'), json_extract(d, '$.title'),
       (SELECT group_concat(value, ',') FROM json_each(d, '$.themes')),
       coalesce(json_extract(d, '$.lat'), 0), coalesce(json_extract(d, '$.lon'), 0),
       json_extract(d, '$.event_start'), json_extract(d, '$.event_end'), '',
       (CASE WHEN json_extract(d, '$.inaccurate') THEN 1 ELSE 0 END)
     | (CASE WHEN json_extract(d, '$.featured') THEN 2 ELSE 0 END)
     | (CASE WHEN json_extract(d, '$.ignore_in_nearby') THEN 4 ELSE 0 END),
       1, NULL
FROM ld_en;

INSERT INTO t2l (tguid, lguid) SELECT value, guid FROM ld_en, json_each(ld_en.d, '$.themes');

INSERT INTO ltext_en (guid, title, summary, locality, keywords)
SELECT guid, coalesce(json_extract(d, '$.title'), ''), coalesce(json_extract(d, '$.summary'), ''),
       coalesce(json_extract(d, '$.locality'), ''), coalesce(json_extract(d, '$.keywords'), '')
FROM ld_en;
