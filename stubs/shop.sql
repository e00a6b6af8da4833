-- Seed of the SQL Server stand-in: the shop database (schema SM) standing in for the real shop-management system.
-- Run on H2 (MODE=MSSQLServer) one statement at a time, split on semicolons outside quotes.
-- The app creates the SM.BOT_Kiosk_* tables itself.
CREATE SCHEMA SM;

-- Shop
CREATE TABLE SM.ShopInfo (ShopID INT IDENTITY(1,1) PRIMARY KEY, ShopName NVARCHAR(100), Phone NVARCHAR(20),
    City NVARCHAR(50), State NVARCHAR(50), EnhancedSchedule BIT NOT NULL);
CREATE TABLE SM.SharedSettings ([Key] NVARCHAR(100) PRIMARY KEY, [Value] NVARCHAR(1000));
CREATE TABLE SM.ZipCodes (ZipCode NVARCHAR(10) PRIMARY KEY, City NVARCHAR(50), State NVARCHAR(50));

-- Customers and phones
CREATE TABLE SM.Customers (CustID INT IDENTITY(1,1) PRIMARY KEY, FirstName NVARCHAR(50), LastName NVARCHAR(50),
    Company NVARCHAR(100), Address NVARCHAR(100), City NVARCHAR(50), State NVARCHAR(50), ZipCode NVARCHAR(10),
    EmailAddress NVARCHAR(100));
CREATE TABLE SM.PhoneDescriptions (PhoneDescID INT PRIMARY KEY, Description NVARCHAR(50) NOT NULL);
CREATE TABLE SM.CustomerPhones (PhoneID INT IDENTITY(1,1) PRIMARY KEY, CustID INT NOT NULL, PhoneDescID INT NOT NULL,
    PhoneNum NVARCHAR(20), Ext NVARCHAR(10));

-- Vehicles (year, make and model lists feed the new-vehicle dialog, a vehicle keeps their text)
CREATE TABLE SM.VehicleYears (VehicleYear INT PRIMARY KEY);
CREATE TABLE SM.VehicleMakes (MakeID INT PRIMARY KEY, MakeName NVARCHAR(50) NOT NULL);
CREATE TABLE SM.VehicleModels (ModelID INT PRIMARY KEY, MakeID INT NOT NULL, ModelName NVARCHAR(50) NOT NULL,
    YearFrom INT NOT NULL, YearTo INT NOT NULL);
CREATE TABLE SM.Vehicles (VehicleID INT IDENTITY(1,1) PRIMARY KEY, CustID INT NOT NULL, VehicleYear INT,
    VehicleMake NVARCHAR(50), VehicleModel NVARCHAR(50), SubModel NVARCHAR(50), VIN NVARCHAR(17), License NVARCHAR(20),
    UnitNo NVARCHAR(20), ImageUnique NVARCHAR(50), Body NVARCHAR(50), AcesID INT, AcesEngineID INT);
CREATE TABLE SM.Recommendations (RecommendID INT IDENTITY(1,1) PRIMARY KEY, VehicleID INT NOT NULL,
    Category NVARCHAR(50), RecommendText NVARCHAR(500));

-- Appointments and estimates: a repair order with Status Appointment is a non-enhanced appointment,
-- SM.Schedule holds enhanced-schedule appointments (RepairOrderID is set once it became an estimate)
CREATE TABLE SM.RepairOrders (RepairOrderID INT IDENTITY(1,1) PRIMARY KEY, CustID INT NOT NULL, VehicleID INT NOT NULL,
    Status NVARCHAR(20) NOT NULL, Writer NVARCHAR(50), DateCreated DATETIME);
CREATE TABLE SM.Schedule (ScheduleID INT IDENTITY(1,1) PRIMARY KEY, CustID INT NOT NULL, VehicleID INT NOT NULL,
    AppointmentDate DATETIME, RepairOrderID INT);
CREATE TABLE SM.ScheduleCannedJobs (ScheduleID INT NOT NULL, CannedJobID INT NOT NULL);
CREATE TABLE SM.RepairOrderCannedJobs (RepairOrderID INT NOT NULL, CannedJobID INT NOT NULL);
CREATE TABLE SM.RepairOrderNotes (NoteID INT IDENTITY(1,1) PRIMARY KEY, RepairOrderID INT NOT NULL, Note NTEXT,
    Internal BIT NOT NULL);
CREATE TABLE SM.SignatureImages (RepairOrderID INT PRIMARY KEY, SignatureImage NTEXT);

-- Seed data
INSERT INTO SM.ShopInfo (ShopName, Phone, City, State, EnhancedSchedule)
    VALUES ('Springfield Auto Care', '5559870000', 'Springfield', 'IL', 0);
INSERT INTO SM.SharedSettings ([Key], [Value]) VALUES
    ('BOT.Kiosk.CaseStyle', '0'),
    ('BOT.Kiosk.Disclaimer', 'I authorize the shop to inspect my vehicle. (Seed disclaimer)'),
    ('BOT.Kiosk.IsSureTrackEnabled', 'True'),
    ('BOT.Kiosk.SureTrackCount', '5'),
    ('BOT.General.ProdemandUsername', 'shopuser'),
    ('BOT.General.ProdemandPassword', 'shoppass'),
    ('BOT.General.ProdemandBrand', '0');
INSERT INTO SM.ZipCodes (ZipCode, City, State) VALUES
    ('62701', 'Springfield', 'IL'), ('62702', 'Springfield', 'IL'), ('62703', 'Springfield', 'IL'),
    ('62704', 'Springfield', 'IL');
INSERT INTO SM.PhoneDescriptions (PhoneDescID, Description) VALUES (1, 'Home'), (2, 'Cell'), (3, 'Work');

INSERT INTO SM.Customers (CustID, FirstName, LastName, Company, Address, City, State, ZipCode, EmailAddress) VALUES
    (1, 'John', 'Smith', NULL, '12 Oak St', 'Springfield', 'IL', '62704', 'john@example.com'),
    (2, 'Anna', 'Lee', NULL, '3 Elm St', 'Springfield', 'IL', '62701', 'anna@example.com'),
    (3, 'Bob', 'Lee', NULL, '3 Elm St', 'Springfield', 'IL', '62701', ''),
    (4, 'Carl', 'Diaz', NULL, NULL, 'Springfield', 'IL', '62702', NULL),
    (5, 'Dana', 'Fox', 'Fox Plumbing', NULL, 'Springfield', 'IL', '62703', NULL),
    (6, 'Eve', 'Ward', NULL, NULL, 'Springfield', 'IL', '62704', NULL);
ALTER TABLE SM.Customers ALTER COLUMN CustID RESTART WITH 7;
INSERT INTO SM.CustomerPhones (CustID, PhoneDescID, PhoneNum, Ext) VALUES
    (1, 2, '555-201-0001', ''),
    (2, 1, '555-201-0002', ''),
    (3, 1, '555-201-0002', ''),
    (3, 3, '555-201-0022', ''),
    (4, 2, '555-201-0002', ''),
    (5, 2, '555-201-0005', ''),
    (6, 2, '555-201-0006', '');

INSERT INTO SM.VehicleYears (VehicleYear) VALUES
    (2010), (2011), (2012), (2013), (2014), (2015), (2016), (2017), (2018), (2019), (2020);
INSERT INTO SM.VehicleMakes (MakeID, MakeName) VALUES (1, 'Ford'), (2, 'Honda'), (3, 'Toyota');
INSERT INTO SM.VehicleModels (ModelID, MakeID, ModelName, YearFrom, YearTo) VALUES
    (10, 1, 'F-150', 2010, 2020), (11, 1, 'Focus', 2010, 2020),
    (20, 2, 'Civic', 2010, 2020), (21, 2, 'Accord', 2010, 2020),
    (30, 3, 'Camry', 2010, 2020), (31, 3, 'Corolla', 2010, 2020);
INSERT INTO SM.Vehicles (VehicleID, CustID, VehicleYear, VehicleMake, VehicleModel, SubModel, VIN, License, UnitNo,
    ImageUnique, Body, AcesID, AcesEngineID) VALUES
    (1, 1, 2012, 'Honda', 'Civic', 'LX', '1HGFB2F50CA000001', 'ABC123', NULL, 'HONCIV12', 'Sedan', 12345, 678),
    (2, 1, 2010, 'Ford', 'F-150', NULL, NULL, 'TRK222', '7', '', 'Pickup', NULL, NULL),
    (3, 5, 2018, 'Toyota', 'Camry', NULL, NULL, NULL, NULL, NULL, 'Sedan', NULL, NULL),
    (4, 6, 2015, 'Chevrolet', 'Express', NULL, NULL, NULL, NULL, NULL, 'Van', NULL, NULL);
ALTER TABLE SM.Vehicles ALTER COLUMN VehicleID RESTART WITH 5;
INSERT INTO SM.Recommendations (VehicleID, Category, RecommendText) VALUES
    (1, 'Brakes', 'Replace front brake pads'),
    (1, 'Fluids', 'Coolant flush');

-- Repair order 1: open estimate of customer 1 / vehicle 2. Repair order 2: non-enhanced appointment of
-- customer 5 / vehicle 3. Schedule 1: enhanced-schedule appointment of customer 6 / vehicle 4, canned jobs 1 and 2.
INSERT INTO SM.RepairOrders (RepairOrderID, CustID, VehicleID, Status, Writer, DateCreated) VALUES
    (1, 1, 2, 'Estimate', 'Front Desk', GETDATE()),
    (2, 5, 3, 'Appointment', 'Front Desk', GETDATE());
ALTER TABLE SM.RepairOrders ALTER COLUMN RepairOrderID RESTART WITH 3;
INSERT INTO SM.Schedule (ScheduleID, CustID, VehicleID, AppointmentDate, RepairOrderID) VALUES (1, 6, 4, GETDATE(), NULL);
ALTER TABLE SM.Schedule ALTER COLUMN ScheduleID RESTART WITH 2;
INSERT INTO SM.ScheduleCannedJobs (ScheduleID, CannedJobID) VALUES (1, 1), (1, 2)
